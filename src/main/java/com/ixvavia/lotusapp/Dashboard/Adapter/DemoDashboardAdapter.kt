/*
 * Binds DemoDashboardModel rows into demo_dashboard_list_item views, showing the result, the game
 * name, the open and close times and a Market Open or Market Close label. The label comes from
 * comparing close_time with the device clock read once per bind. Every row tap calls Dashdata with
 * the model and its position, whether the market is open or closed.
 */
package com.ixvavia.lotusapp.Dashboard.Adapter

import android.os.Build
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.Dashboard.Model.DemoDashboardModel
import com.ixvavia.lotusapp.R

import java.time.LocalTime
import java.time.format.DateTimeFormatter

class DemoDashboardAdapter

// Getting the list
    (internal var DashItemClick: senddata, private val demodashboardList: List<DemoDashboardModel>) :
    RecyclerView.Adapter<DemoDashboardAdapter.ViewHolder>() {

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val gamename: TextView = itemView.findViewById(R.id.gamename)
        val gameresult: TextView = itemView.findViewById(R.id.gameresult)
        val opentime: TextView = itemView.findViewById(R.id.opentime)
        val marketopenclose: TextView = itemView.findViewById(R.id.marketopenclose)
        val closetime: TextView = itemView.findViewById(R.id.closetime)

    }



    //this method is used to inflate the defualt layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // LayoutInflater: takes ui.xml file and instantiates it within a viewgroup
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.demo_dashboard_list_item, parent, false)
        return DemoDashboardAdapter.ViewHolder(view)
    }

    // this method is binding the data on the list
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // taking the item on the basis of position

        val itemviewmodel: DemoDashboardModel = demodashboardList[position]
        // result needs at least six characters: the characters at zero-based indexes 4 and 5 are
        // drawn 1.3 times larger, and a shorter string makes setSpan throw.
        val ss1 = SpannableString(itemviewmodel.result)
        ss1.setSpan(RelativeSizeSpan(1.3f),4,6,0); // set size
        // sets the text to the textview from our itemHolder class


        holder.gameresult.text = ss1
        holder.gamename.text = itemviewmodel.gamename
        holder.opentime.text = "Open ${itemviewmodel.open_time}"
        // close_time is shown as stored, so the row shows it in the HH:mm:ss form that the parse
        // below requires.
        holder.closetime.text = "Close ${itemviewmodel.close_time}"

        val currentTime = LocalTime.now()
        val closingTimeStr = itemviewmodel.close_time
        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        // A close_time not in HH:mm:ss form, such as "9:30", makes parse throw
        // DateTimeParseException, and the bind fails.
        val closingTime = LocalTime.parse(closingTimeStr, formatter)

       // The comparison is strict: a close of 18:00:00 bound at exactly 18:00:00 shows Market
       // Close.
       if (closingTime.isAfter(currentTime)) {

             holder.marketopenclose.setTextColor(holder.opentime.resources.getColor(R.color.green))
             holder.marketopenclose.text = "Market Open"
        } else {
           holder.marketopenclose.visibility = View.VISIBLE
           holder.marketopenclose.setTextColor(holder.closetime.resources.getColor(R.color.red))
           holder.marketopenclose.text = "Market Close"
        }
        // Unlike DashboardAdapter, there is no closing-time check here, so closed rows still reach
        // Dashdata, with the position captured at bind.
        holder.itemView.setOnClickListener {
            DashItemClick.Dashdata(itemviewmodel, position)
        }


    }

    override fun getItemCount(): Int {
        return demodashboardList.size
    }

    interface senddata {
        fun Dashdata(itemviewmodel: DemoDashboardModel, pos: Int)

    }

}
