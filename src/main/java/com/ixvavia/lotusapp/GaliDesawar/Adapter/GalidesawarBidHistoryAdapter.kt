/*
 * Shows a fixed list of Gali Desawar bid-history records as RecyclerView rows built from
 * layout_bid_history. Each ViewHolder caches the row's four text views, and onBindViewHolder fills
 * them from the bid at the given position. getItemCount makes the row count follow the list size.
 */
package com.ixvavia.lotusapp.GaliDesawar.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.GaliDesawar.Model.GalidwsawarBidHistoryModel
import com.ixvavia.lotusapp.R

/**
 * The list is used only by index and size, and this adapter never calls a notify method, so later
 * changes to it are not signalled to the RecyclerView.
 */
class GalidesawarBidHistoryAdapter(private val galibidhistorylist: List<GalidwsawarBidHistoryModel>): RecyclerView.Adapter<GalidesawarBidHistoryAdapter.ViewHolder>() {
    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val id: TextView = itemView.findViewById(R.id.bid_id)
        val heading: TextView = itemView.findViewById(R.id.heading)
        val point: TextView = itemView.findViewById(R.id.point)
        val date: TextView = itemView.findViewById(R.id.bid_date)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_bid_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = galibidhistorylist[position]
        // Fields are concatenated as they are: bid_refid 77 shows as "#77" and bid_amount "20"
        // shows as "20 Points", with date and time joined by one space.
        holder.id.text = "#"+data.bid_refid
        holder.heading.text = data.bid_text
        holder.point.text = data.bid_amount + " Points"
        holder.date.text = data.bid_date + " " + data.bid_time
    }

    override fun getItemCount(): Int {
        return galibidhistorylist.size
    }
}
