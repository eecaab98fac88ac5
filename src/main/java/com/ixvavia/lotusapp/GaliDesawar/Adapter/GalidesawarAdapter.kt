/*
 * Lists game markets and shows each one's result and an open or closed status, found by comparing
 * its open_time with the device clock at bind time. Tapping a row still before its open time hands
 * the model and position to the senddata callback, but only if the open result is not yet
 * declared. A tap after open time vibrates the device and plays a shake animation on the row. If
 * the open result is already declared, a tap shows a toast instead.
 */
package com.ixvavia.lotusapp.GaliDesawar.Adapter

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixvavia.lotusapp.GaliDesawar.Model.GalidesawarModel
import com.ixvavia.lotusapp.R

import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * GaliItemClick is the callback that receives valid taps, and it is supplied by whoever creates
 * the adapter.
 */
class GalidesawarAdapter(internal var GaliItemClick: senddata, private val galidesawarList: List<GalidesawarModel>) :
    RecyclerView.Adapter<GalidesawarAdapter.ViewHolder>() {
interface senddata
{
    // Called only for a tap made before open time while open_result_status equals the string
    // "false".
    fun Galidesawardata(itemviewmodel: GalidesawarModel , pos:Int)
}

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val gamename: TextView = itemView.findViewById(R.id.gamename)
        val gameresult: TextView = itemView.findViewById(R.id.gameresult)
        val gameopenimg : ConstraintLayout = itemView.findViewById(R.id.gameopenimg)
        val gamecloseimg : ConstraintLayout = itemView. findViewById(R.id.gamecloseimg)
        val marketopenclose : TextView = itemView.findViewById(R.id.marketopenclose)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.galistarline_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemviewmodel = galidesawarList[position]
        holder.gameresult.text = itemviewmodel.result
        holder.gamename.text = itemviewmodel.gamename

            // The current time is captured once per bind, and the click listener reuses this same
            // value, so a row bound at 14:00 still counts as open when tapped at 15:00 unless it
            // has been rebound.
            val currentTime = LocalTime.now()
            val openTimeStr = itemviewmodel.open_time
            val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
            // open_time must be 24-hour "HH:mm:ss", for example "14:30:00". Any other format makes
            // LocalTime.parse throw a DateTimeParseException during binding.
            val openTime = LocalTime.parse(openTimeStr, formatter)

            // With open time 14:30:00 and a bind at 15:00, the row shows "Market Close" in red. If
            // the two times are exactly equal, isBefore is false, so the row shows "Market Open"
            // but a tap still takes the vibrate branch.
            if (openTime.isBefore(currentTime)) {
                holder. gameopenimg.visibility = View.GONE
                holder.gamecloseimg.visibility = View.VISIBLE
                holder.marketopenclose.setTextColor(holder.gamecloseimg.resources.getColor(R.color.red))
                holder.marketopenclose.text = "Market Close"
            }else {
                holder.gamecloseimg.visibility = View.GONE
                holder. gameopenimg.visibility = View.VISIBLE
                holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.green))
                holder.marketopenclose.text = "Market Open"
            }


        holder.itemView.setOnClickListener {
            if (openTime.isAfter(currentTime)) {
                // This is an exact string comparison, so any other value, including "true" or
                // null, shows the toast.
                if (itemviewmodel.open_result_status == "false") {
                    GaliItemClick.Galidesawardata(itemviewmodel, position)
                } else {
                    Toast.makeText(
                        it.context,
                        "Open result is declared, no bidding allowed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else {
                val vibrator = it.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // API 26 and later use a 500 ms one-shot VibrationEffect at default amplitude,
                // while older versions fall back to the plain vibrate(500) call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(500)
                }
                val shake: Animation = AnimationUtils.loadAnimation(it.context, R.anim.shake)
                holder.itemView.startAnimation(shake)
            }


            }

        }

    override fun getItemCount(): Int {
        return galidesawarList.size
    }
}
