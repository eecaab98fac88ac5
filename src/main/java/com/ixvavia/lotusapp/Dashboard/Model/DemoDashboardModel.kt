/*
 * Holds one demo market row, without the two time labels that DashboardModel carries.
 */
package com.ixvavia.lotusapp.Dashboard.Model

data class DemoDashboardModel(
    val gamename: String,
    val result: String,
    val open_time: String,
    val close_time: String
)
