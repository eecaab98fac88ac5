/*
 * Turns a fixed list of StarlineWinHistoryModel entries into rows, one per entry, each showing a
 * win's reference number, message, amount, and date and time.
 */
package com.ixvavia.lotusapp.Starline.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Starline.Model.StarlineWinHistoryModel

class StarlineWinHistoryAdapter(private  val starlinewinhistorylist: List<StarlineWinHistoryModel>)
    :RecyclerView.Adapter<StarlineWinHistoryAdapter.ViewHolder>(){
    /**
     * Finds the four text views once per holder; the layout must define win_id, heading, point and
     * date.
     */
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView){
        val id :TextView = itemView.findViewById(R.id.win_id)
        val heading :TextView = itemView.findViewById(R.id.heading)
        val point :TextView = itemView.findViewById(R.id.point)
        val date :TextView = itemView.findViewById(R.id.date)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarlineWinHistoryAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_win_history,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: StarlineWinHistoryAdapter.ViewHolder, position: Int) {
        val data = starlinewinhistorylist[position]
        holder.apply{
            // A win_referenceno of 77 shows as "#77", and a win_amount of 200 shows as "200
            // Points".
            id.text = "#${data.win_referenceno}"
            heading.text = data.win_message
            point.text = "${data.win_amount} Points"
            // win_date and win_time are joined by one space as stored; nothing is parsed or
            // reformatted.
            date.text = "${data.win_date} ${data.win_time}"

        }
    }

    override fun getItemCount(): Int {
        return starlinewinhistorylist.size
    }


}
