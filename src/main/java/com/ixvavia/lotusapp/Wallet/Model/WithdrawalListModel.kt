/*
 * One withdrawal request as text fields, bound row by row in WithdrawalListAdapter.
 */
package com.ixvavia.lotusapp.Wallet.Model

data class WithdrawalListModel(
    val id: String,
    val withdrawal_id: String,
    val withdraw_amount: String,
    val withdraw_status: String,
    val payment_note: String,
    val withdraw_date: String,
    val withdraw_time: String
)
