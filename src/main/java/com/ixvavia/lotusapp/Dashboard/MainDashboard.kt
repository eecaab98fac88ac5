/*
 * Shows the user's markets and leads on from them. onCreate binds the views, wires the wallet,
 * Starline and Gali Desawar links to their screens, and calls GameList. GameList posts the stored
 * credentials to the game-list endpoint and, on a "success" status, rebuilds dashboardlist from
 * the six fields of each row and attaches a new DashboardAdapter. A row tap reaches Dashdata,
 * which stores the row's open time and then starts MainBazar. A chart tap reaches Dashchart, which
 * opens the market's chart page outside the app. Failures of any kind show a red snackbar.
 */
package com.ixvavia.lotusapp.Dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.Adapter.DashboardAdapter
import com.ixvavia.lotusapp.Dashboard.Model.DashboardModel
import com.ixvavia.lotusapp.GaliDesawar.GaliDesawarMarket
import com.ixvavia.lotusapp.Game.MainBazar
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Starline.StarlineMarket
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.Wallet.Wallet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The market list of a normal user, with the entries to the wallet, Starline and Gali Desawar.
 */
class MainDashboard : BaseActivity(), DashboardAdapter.senddata {
    private lateinit var dashrv: RecyclerView
    private lateinit var wallet: TextView
    private lateinit var starline: TextView
    private lateinit var galidesawar: TextView
    /**
     * Cleared and refilled on each successful fetch, and passed to each new adapter.
     */
    private lateinit var dashboardlist: ArrayList<DashboardModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_dashboard)
        dashrv = findViewById(R.id.dashrv)
        wallet = findViewById(R.id.wallet)
        starline = findViewById(R.id.starline)
        galidesawar = findViewById(R.id.galidesawar)
        dashboardlist = ArrayList()

        // Each of these links starts its screen with no extras.
        wallet.setOnClickListener {
            startActivity(Intent(this, Wallet::class.java))
        }
        starline.setOnClickListener {
            startActivity(Intent(this, StarlineMarket::class.java))
        }
        galidesawar.setOnClickListener {
            startActivity(Intent(this, GaliDesawarMarket::class.java))
        }
        GameList()
    }

    /**
     * Builds a new Retrofit client on each call from the stored base URL. Retrofit requires the
     * trailing slash on the base URL path.
     */
    fun GameList() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.getGameList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only exactly 200 counts as success. A missing body, a non-"success" status and
                // JSON errors each get their own red snackbar below.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // Cleared first, so a repeat fetch replaces the rows instead of
                                // adding to them.
                                dashboardlist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val game = mainjsonArray.getJSONObject(i)
                                    // Every row needs all six keys. One missing key throws
                                    // JSONException, which leaves the list cleared and partly
                                    // filled and attaches no new adapter.
                                    dashboardlist.add(
                                        DashboardModel(
                                            game.getString("gamename"),
                                            game.getString("result"),
                                            game.getString("open_time"),
                                            game.getString("close_time"),
                                            game.getString("opentime_label"),
                                            game.getString("closetime_label")
                                        )
                                    )
                                }
                                dashrv.layoutManager = LinearLayoutManager(this@MainDashboard)
                                // Each success attaches a new adapter in place of any earlier one.
                                dashrv.adapter = DashboardAdapter(this@MainDashboard, this@MainDashboard, dashboardlist)
                            } else {
                                showSnackBarRed(json.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    // MainBazar reads the stored open time for its Jodi and Sangam cut-off.
    override fun Dashdata(itemviewmodel: DashboardModel, pos: Int) {
        SharedPrefUtils.setOpenTime(this, itemviewmodel.open_time)
        val intent = Intent(this, MainBazar::class.java)
        intent.putExtra("GameName", itemviewmodel.gamename)
        startActivity(intent)
    }

    /**
     * Opens the tapped market's chart page with ACTION_VIEW, so it shows in whatever app handles
     * the URL. Uri.encode escapes the name into a single path segment; for example, "A B" becomes
     * "A%20B".
     */
    override fun Dashchart(itemviewmodel: DashboardModel, pos: Int) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(SharedPrefUtils.getBaseUrl(this) + "/appapi/chart/" + Uri.encode(itemviewmodel.gamename))
        startActivity(intent)
    }
}
