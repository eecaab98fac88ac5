/*
 * Binds HistoryModel rows to layout_wallet_history, with each ViewHolder looking up its four
 * TextViews once. The class is open so DepositeHistoryAdapter can pass it a filtered list.
 */
package com.ixvavia.lotusapp.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Wallet.Model.HistoryModel

/**
 * One row per wallet transaction, in list order.
 */
open class AllHistoryAdapter(private val historylist: List<HistoryModel>) :
    RecyclerView.Adapter<AllHistoryAdapter.ViewHolder>() {
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val note: TextView = itemView.findViewById(R.id.trxn_note)
        val amount: TextView = itemView.findViewById(R.id.amount)
        val status: TextView = itemView.findViewById(R.id.trxn_status)
        val date: TextView = itemView.findViewById(R.id.bid_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_wallet_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = historylist[position]
        holder.note.text = data.trxn_note
        // Joins amount and type, e.g. amount "500" with trxn_type "deposit" shows "500 Points
        // (deposit)". The status line likewise shows "success #TXN1".
        holder.amount.text = data.amount + " Points (" + data.trxn_type + ")"
        holder.status.text = data.trxn_status + " #" + data.txn_ref
        // Date and time are joined with one space and shown exactly as the server sent them.
        holder.date.text = data.bid_date + " " + data.bid_time
    }

    override fun getItemCount(): Int {
        return historylist.size
    }
}
