/*
 * Turns a fixed list of StarlineBidHistoryModel entries into rows, one per entry, each showing a
 * bid's reference, text, amount, and date and time.
 */
package com.ixvavia.lotusapp.Starline.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Starline.Model.StarlineBidHistoryModel

class StarlineBidHistoryAdapter(private val starlinebidhistorylist: List<StarlineBidHistoryModel>)
    :RecyclerView.Adapter<StarlineBidHistoryAdapter.ViewHolder>() {
    /**
     * Looks up the four text views once per holder, so binding only sets their text.
     */
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView){
        val id: TextView =itemView.findViewById(R.id.bid_id)
        val heading: TextView =itemView.findViewById(R.id.heading)
        val point: TextView =itemView.findViewById(R.id.point)
        val date: TextView =itemView.findViewById(R.id.bid_date)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarlineBidHistoryAdapter.ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.layout_bid_history,parent,false)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: StarlineBidHistoryAdapter.ViewHolder, position: Int) {
        val data = starlinebidhistorylist[position]
        holder.apply{

            // A bid_refid of 1024 shows as "#1024", and a bid_amount of 50 shows as "50 Points".
            id.text = "#${data.bid_refid}"
            heading.text = data.bid_text
            point.text = "${data.bid_amount} Points"
            // Date and time are joined with one space in the form stored, without parsing.
            date.text = "${data.bid_date} ${data.bid_time}"

        }

    }


    override fun getItemCount(): Int {
        return starlinebidhistorylist.size
    }
}
