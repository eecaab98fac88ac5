/*
 * Loads the market list from the game-list endpoint and shows it read-only. onCreate binds the
 * RecyclerView and an empty list, then calls GameList. GameList posts the stored credentials and,
 * on a "success" status, refills the list and attaches a new DemoDashboardAdapter to it. A row tap
 * comes back through Dashdata, which only shows that market's name and result. Every other outcome
 * ends in a red snackbar with no new adapter attached: a non-200 code, a missing body, a
 * non-success status, malformed JSON or a network failure.
 */
package com.ixvavia.lotusapp.Dashboard

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.Adapter.DemoDashboardAdapter
import com.ixvavia.lotusapp.Dashboard.Model.DemoDashboardModel
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The market list of a demo user, who sees the markets and their results and places no bids.
 */
class DemoDashboard : BaseActivity(), DemoDashboardAdapter.senddata {
    private lateinit var dashrv: RecyclerView
    /**
     * Shared by every fetch: it is cleared and refilled on each success and handed to the new
     * adapter.
     */
    private lateinit var demodashboardlist: ArrayList<DemoDashboardModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_dashboard)
        dashrv = findViewById(R.id.dashrv)
        demodashboardlist = ArrayList()
        GameList()
    }

    /**
     * Builds a new Retrofit client on each call, so the base URL is read from SharedPrefUtils
     * every time. The path ends in a slash because Retrofit rejects a base URL without one.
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
        // The request runs off the main thread. Retrofit on Android delivers these callbacks on
        // the main thread, so the views are updated directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only exactly 200 passes. Any other code, 201 included, takes the "Response 200
                // Error" branch.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                demodashboardlist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val game = mainjsonArray.getJSONObject(i)
                                    // A row missing any of the four keys throws JSONException
                                    // here. That stops the loop with the list cleared and only
                                    // partly filled, and the adapter step below is skipped.
                                    demodashboardlist.add(
                                        DemoDashboardModel(
                                            game.getString("gamename"),
                                            game.getString("result"),
                                            game.getString("open_time"),
                                            game.getString("close_time")
                                        )
                                    )
                                }
                                dashrv.layoutManager = LinearLayoutManager(this@DemoDashboard)
                                dashrv.adapter = DemoDashboardAdapter(this@DemoDashboard, demodashboardlist)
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

    /**
     * A tap opens nothing. For example, a row with gamename "A" and result "12" shows the green
     * snackbar "A 12".
     */
    override fun Dashdata(itemviewmodel: DemoDashboardModel, pos: Int) {
        showSnackBarGreen(itemviewmodel.gamename + " " + itemviewmodel.result)
    }
}
