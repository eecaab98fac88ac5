/*
 * Holds one Starline market's name, result, open time and result status as text.
 */
package com.ixvavia.lotusapp.Starline.Model

data class StarlineModel(
    val gamename: String,
    val result: String,
    val open_time: String,
    val open_result_status: String
)
