/*
 * Holds one Starline bid row, with every value kept as the text the server sent.
 */
package com.ixvavia.lotusapp.Starline.Model

data class StarlineBidHistoryModel(
    val bid_refid: String,
    val bid_text: String,
    val bid_amount: String,
    val bid_date: String,
    val bid_time: String
)
