/*
 * Binds a fixed list of DashboardModel rows into dashboard_list_item views, marking each row
 * running or closed by comparing its close_time with the device clock read at bind time. A row tap
 * goes to Dashdata only while the market is running; after closing time the row vibrates and
 * shakes instead. A tap on the chart icon goes to Dashchart whatever the time.
 */
package com.ixvavia.lotusapp.Dashboard.Adapter

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.Dashboard.Model.DashboardModel
import com.ixvavia.lotusapp.R

import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * DashItemClick receives only Dashdata calls and DashChartClick only Dashchart calls, so one
 * object implementing senddata may be passed for both.
 */
class DashboardAdapter

// Getting the list
    (internal var DashItemClick: senddata, internal var DashChartClick: senddata, private val dashboardList: List<DashboardModel>) :
    RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val gamename: TextView = itemView.findViewById(R.id.gamename)
        val gameresult: TextView = itemView.findViewById(R.id.gameresult)
        val opentime: TextView = itemView.findViewById(R.id.opentime)
        val marketopenclose: TextView = itemView.findViewById(R.id.marketopenclose)
        val closetime: TextView = itemView.findViewById(R.id.closetime)
        val gameopenimg: ImageView = itemView.findViewById(R.id.gameopenimg)
        val gamecloseimg: ImageView = itemView.findViewById(R.id.gamecloseimg)
        val listitem_cl: ConstraintLayout = itemView.findViewById(R.id.listitem_cl)
        val imgchart: ImageView = itemView.findViewById(R.id.imgchart)
        val ll_time: LinearLayout = itemView.findViewById(R.id.ll_time)

    }



    //this method is used to inflate the defualt layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // LayoutInflater: takes ui.xml file and instantiates it within a viewgroup
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.dashboard_list_item, parent, false)
        return DashboardAdapter.ViewHolder(view)
    }

    // this method is binding the data on the list
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // taking the item on the basis of position

        val itemviewmodel: DashboardModel = dashboardList[position]
        // result must have at least six characters, or setSpan throws; the characters at
        // zero-based indexes 4 and 5 are drawn 1.3 times larger, so for a result such as
        // "123-45-678" the "45" is enlarged.
        val ss1 = SpannableString(itemviewmodel.result)
        ss1.setSpan(RelativeSizeSpan(1.3f),4,6,0); // set size
        // sets the text to the textview from our itemHolder class


        holder.gameresult.text = ss1
        holder.gamename.text = itemviewmodel.gamename
        // The labels are only displayed; the running or closed state comes from close_time alone.
        holder.opentime.text = "BIDS OPEN\n"+itemviewmodel.opentime_label
        holder.closetime.text = "BIDS CLOSE\n"+itemviewmodel.closetime_label

        // The clock is read once per bind, so the tap check below compares against this moment,
        // not the moment of the tap.
        val currentTime = LocalTime.now()
        val closingTimeStr = itemviewmodel.close_time
        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        // close_time must be two-digit hours, minutes and seconds such as "14:30:00"; any other
        // form makes parse throw DateTimeParseException.
        val closingTime = LocalTime.parse(closingTimeStr, formatter)

        holder.listitem_cl.setOnClickListener {
            // isAfter is strict: with close_time 14:00:00, a bind at 13:59:59 lets the tap
            // through, but a bind at exactly 14:00:00 counts as closed.
            if (closingTime.isAfter(currentTime)) {
                DashItemClick.Dashdata(itemviewmodel, position)
            }else {
                // A closed row gives feedback instead of calling back: a 500 ms vibration, then a
                // shake.
                val vibrator = it.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                // Vibrate once for 500 ms
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    // This method is deprecated in API level 26 and above
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(500)
                }
                // The animation is started on itemView, so the whole row shakes.
                val animShake: Animation =
                    AnimationUtils.loadAnimation(it.context, R.anim.shake)
                holder.itemView.startAnimation(animShake)

            }
        }

       // Both branches set both images, the text and the colour, so a recycled holder keeps
       // nothing from its previous row.
       if (closingTime.isAfter(currentTime)) {

            holder.gameopenimg.visibility = View.VISIBLE
            holder.gamecloseimg.visibility = View.GONE
            holder.marketopenclose.text = "Market is Running"
            holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.teal_main))
        } else {
           holder.gamecloseimg.visibility = View.VISIBLE
            holder.gameopenimg.visibility = View.GONE
            holder.marketopenclose.text = "Market Close Today"
            holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.red_action))
        }

        // This is called regardless of closing time, with the position captured at bind.
        holder.imgchart.setOnClickListener {
            DashChartClick.Dashchart(itemviewmodel, position)

        }


    }

    override fun getItemCount(): Int {
        return dashboardList.size
    }

    interface senddata {
        fun Dashdata(itemviewmodel: DashboardModel, pos: Int)
        fun Dashchart(itemviewmodel: DashboardModel, pos: Int)

    }

}
