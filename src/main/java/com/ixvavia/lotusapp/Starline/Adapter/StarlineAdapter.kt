/*
 * Binds a list of StarlineModel games into rows that show each game's name and result, and whether
 * its market is open by comparing open_time with the time of day at bind. onCreateViewHolder
 * inflates the row, ViewHolder holds its views, and onBindViewHolder fills them and attaches a
 * click listener. A tap on an open row whose open result is not yet declared goes to the senddata
 * callback given at construction. A tap on a row with a declared result shows a toast, and a tap
 * on a closed row vibrates and shakes.
 */
package com.ixvavia.lotusapp.Starline.Adapter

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

import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Starline.Model.StarlineModel

import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The callback receives accepted taps; the list is read by position and its size sets the row
 * count.
 */
class StarlineAdapter (internal var StarlineItemClick: senddata,
                       private val starlineList: List<StarlineModel>)
    : RecyclerView.Adapter<StarlineAdapter.ViewHolder>() {

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val gamename: TextView = itemView.findViewById(R.id.gamename)

        val gameresult: TextView = itemView.findViewById(R.id.gameresult)

        val gameopenimg: ConstraintLayout = itemView.findViewById(R.id.gameopenimg)
        val gamecloseimg: ConstraintLayout = itemView.findViewById(R.id.gamecloseimg)
        val marketopenclose: TextView = itemView.findViewById(R.id.marketopenclose)

    }

    /**
     * Implemented by the host to receive the tapped game and its adapter position.
     */
    interface senddata {
        fun Starlinedata(itemviewmodel: StarlineModel, pos: Int)
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.galistarline_list_item,
        parent,
        false))


    override fun getItemCount() = starlineList.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Captured once per bind and reused by the click listener, so a tap is judged against the
        // time the row was bound, not the time of the tap.
        val currentTime =  LocalTime.now()
        val itemviewmodel = starlineList[position]
        // Bind view here
        holder.apply {

            gameresult.text = itemviewmodel.result
            gamename.text = itemviewmodel.gamename
            val openTimeStr = itemviewmodel.open_time
            val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
            // The pattern needs hour, minute and second, as in "14:30:00"; a value in another form
            // makes parse throw DateTimeParseException.
            val openTime = LocalTime.parse(openTimeStr, formatter)

            // When openTime equals currentTime the row shows "Market Open", yet the click check
            // below rejects the tap.
            if (openTime.isBefore(currentTime)) {
                gameopenimg.visibility = View.GONE
                gamecloseimg.visibility = View.VISIBLE
                marketopenclose.setTextColor(gamecloseimg.resources.getColor(R.color.red))
                marketopenclose.text = "Market Close"



            } else {
                gamecloseimg.visibility = View.GONE
                gameopenimg.visibility = View.VISIBLE
                marketopenclose.setTextColor(gameopenimg.resources.getColor(R.color.green))
                marketopenclose.text = "Market Open"

            }

            itemView.setOnClickListener {
                // Bidding goes ahead only while openTime is strictly after the bind-time snapshot
                // and open_result_status is exactly the string "false"; any other status shows the
                // toast.
                if (openTime.isAfter(currentTime)) {
                    if (itemviewmodel.open_result_status == "false") {
                        StarlineItemClick.Starlinedata(itemviewmodel, position)
                    } else {
                        Toast.makeText(it.context, "Open result is declared, no bidding allowed", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    val vibrator = it.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect exists from API 26; older devices use the duration overload,
                    // and both paths vibrate for 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator.vibrate(500)
                    }
                    val shake: Animation = AnimationUtils.loadAnimation(it.context,R.anim.shake)
                    itemView.startAnimation(shake)

                }
            }


        }
    }



}
