/*
 * Holds one Gali Desawar market row, with only the open time and its result status.
 */
package com.ixvavia.lotusapp.GaliDesawar.Model

data class GalidesawarModel(
    val gamename: String,
    val result: String,
    val open_time: String,
    val open_result_status: String
)
