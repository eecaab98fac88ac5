/*
 * One wallet transaction as text fields, shown by AllHistoryAdapter and its deposit subclass.
 */
package com.ixvavia.lotusapp.Wallet.Model

data class HistoryModel(
    val id: String,
    val amount: String,
    val trxn_type: String,
    val trxn_status: String,
    val trxn_note: String,
    val txn_ref: String,
    val bid_date: String,
    val bid_time: String
)
