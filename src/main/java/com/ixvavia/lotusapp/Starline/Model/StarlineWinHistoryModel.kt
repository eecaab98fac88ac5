/*
 * Holds one Starline win row, with every value kept as the text the server sent.
 */
package com.ixvavia.lotusapp.Starline.Model

data class StarlineWinHistoryModel(
    val win_referenceno: String,
    val win_message: String,
    val win_amount: String,
    val win_date: String,
    val win_time: String
)
