/*
 * Holds one bid entry as the bid-history response gives it, with every field a string.
 */
package com.ixvavia.lotusapp.GaliDesawar.Model

data class GalidwsawarBidHistoryModel(
    val bid_refid: String,
    val bid_text: String,
    val bid_amount: String,
    val bid_date: String,
    val bid_time: String
)
