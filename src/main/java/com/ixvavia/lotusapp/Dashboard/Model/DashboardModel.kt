/*
 * Holds one market row of the game-list response, with every field kept as the string the server
 * sent.
 */
package com.ixvavia.lotusapp.Dashboard.Model

data class DashboardModel(
    val gamename: String,
    val result: String,
    val open_time: String,
    val close_time: String,
    val opentime_label: String,
    val closetime_label: String
)
