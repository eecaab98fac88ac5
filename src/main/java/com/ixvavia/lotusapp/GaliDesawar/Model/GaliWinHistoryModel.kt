/*
 * Holds one win entry as the win-history response gives it, with every field a string.
 */
package com.ixvavia.lotusapp.GaliDesawar.Model

data class GaliWinHistoryModel(
    val win_referenceno: String,
    val win_message: String,
    val win_amount: String,
    val win_date: String,
    val win_time: String
)
