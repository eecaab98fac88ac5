/*
 * Binds WithdrawalListModel rows to layout_withdrawal_list, looking up the TextViews once per
 * ViewHolder and building each text by joining model fields.
 */
package com.ixvavia.lotusapp.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Wallet.Model.WithdrawalListModel

/**
 * One row per withdrawal request, in list order.
 */
class WithdrawalListAdapter(private val withdrawallist: List<WithdrawalListModel>) :
    RecyclerView.Adapter<WithdrawalListAdapter.ViewHolder>() {
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val amount: TextView = itemView.findViewById(R.id.withdraw_amount)
        val id: TextView = itemView.findViewById(R.id.withdrawal_id)
        val status: TextView = itemView.findViewById(R.id.withdraw_status)
        val date: TextView = itemView.findViewById(R.id.withdraw_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_withdrawal_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = withdrawallist[position]
        // Example: withdraw_amount "200" and withdrawal_id "W7" show "200 Points" and "#W7".
        holder.amount.text = data.withdraw_amount + " Points"
        holder.id.text = "#" + data.withdrawal_id
        // Status and note are joined with a space even when payment_note is empty, e.g. "pending "
        // for an empty note.
        holder.status.text = data.withdraw_status + " " + data.payment_note
        // Date and time come out as sent, separated by one space.
        holder.date.text = data.withdraw_date + " " + data.withdraw_time
    }

    override fun getItemCount(): Int {
        return withdrawallist.size
    }
}
