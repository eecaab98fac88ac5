/*
 * Shows a fixed list of win-history records as RecyclerView rows built from layout_win_history.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the four text views once.
 * onBindViewHolder then fills those views from the record at the given position, and getItemCount
 * sets the row count from the list size.
 */
package com.ixvavia.lotusapp.GaliDesawar.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.GaliDesawar.Model.GaliWinHistoryModel
import com.ixvavia.lotusapp.R

/**
 * The list is only read by index and size, and this adapter never calls a notify method, so the
 * list should not change after the adapter is attached.
 */
class GaliWinHistoryAdapter(private val galiwinhistorylist: List<GaliWinHistoryModel>): RecyclerView.Adapter<GaliWinHistoryAdapter.ViewHolder>() {
    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val id: TextView = itemView.findViewById(R.id.win_id)
        val heading: TextView = itemView.findViewById(R.id.heading)
        val point: TextView = itemView.findViewById(R.id.point)
        val date: TextView = itemView.findViewById(R.id.date)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_win_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = galiwinhistorylist[position]
        // Builds display text by plain concatenation, so reference 1042 shows as "#1042" and
        // amount "50" shows as "50 Points".
        holder.id.text = "#"+data.win_referenceno
        holder.heading.text = data.win_message
        holder.point.text = data.win_amount + " Points"
        // Date and time are joined with one space, so "2024-01-05" and "14:30" would read
        // "2024-01-05 14:30".
        holder.date.text = data.win_date + " " + data.win_time
    }

    override fun getItemCount(): Int {
        return galiwinhistorylist.size
    }
}
