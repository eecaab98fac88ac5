/*
 * Shows one list of the user's Starline records. onCreate reads the "Tag" extra, sets the title
 * and calls History once with the win flag. History posts the stored credentials with gametype
 * "starline" to winHistory or bidHistory. On a "success" reply it hands the "data" array to
 * WinAdapter or BidAdapter, which map each object to a model in array order and wrap the list in
 * an adapter. Every other outcome ends in a red snackbar and leaves the list empty.
 */
package com.ixvavia.lotusapp.Starline

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Starline.Adapter.StarlineBidHistoryAdapter
import com.ixvavia.lotusapp.Starline.Adapter.StarlineWinHistoryAdapter
import com.ixvavia.lotusapp.Starline.Model.StarlineBidHistoryModel
import com.ixvavia.lotusapp.Starline.Model.StarlineWinHistoryModel
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The user's Starline bids, or with "Tag" "win" the user's Starline wins.
 */
class StarlineHistory : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var historytitle: TextView
    private lateinit var historyrv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        backbtn = findViewById(R.id.backbtn)
        historytitle = findViewById(R.id.historytitle)
        historyrv = findViewById(R.id.historyrv)
        // The layout manager is set before the request, so the RecyclerView can show the adapter
        // as soon as onResponse assigns it.
        historyrv.layoutManager = LinearLayoutManager(this)
        backbtn.setOnClickListener {
            finish()
        }
        // Only the exact value "win" picks wins; "bid", any other value or a missing extra shows
        // bids.
        if (intent.getStringExtra("Tag") == "win") {
            historytitle.text = "Starline Win History"
            History(true)
        } else {
            historytitle.text = "Starline Bid History"
            History(false)
        }
    }

    fun History(win: Boolean) {
        // The base URL is read from SharedPrefUtils on each call and "/appapi/api/" is appended,
        // so the endpoint names in ApiPlaceHolder resolve under it, e.g. base_url followed by
        // "/appapi/api/winHistory".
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
        jsonObject.addProperty("gametype", "starline")
        // Both requests carry the same body; only the endpoint changes with the win flag.
        val call: Call<ResponseBody> =
            if (win) retrofitAPI.winHistory(jsonObject) else retrofitAPI.bidHistory(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only HTTP 200 is read; any other code, even another 2xx, shows "Response 200
                // Error".
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() reads the body stream once; a body that is not JSON throws
                            // JSONException and shows the "Catch" message.
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // An empty "data" array gives an empty adapter and no message. A
                                // missing "data" key, or a missing field in any row, throws
                                // JSONException, so no rows are shown at all.
                                historyrv.adapter = if (win) WinAdapter(mainjsonArray) else BidAdapter(mainjsonArray)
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

            // Called for network or I/O failures where no response is delivered; the throwable's
            // text is not shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Builds bid models in the array's order. getString throws JSONException if any of the five
     * keys is absent, and the caller reports that as "Catch".
     */
    private fun BidAdapter(mainjsonArray: JSONArray): StarlineBidHistoryAdapter {
        val bidlist = ArrayList<StarlineBidHistoryModel>()
        for (i in 0 until mainjsonArray.length()) {
            val bid = mainjsonArray.getJSONObject(i)
            bidlist.add(
                StarlineBidHistoryModel(
                    bid.getString("bid_refid"),
                    bid.getString("bid_text"),
                    bid.getString("bid_amount"),
                    bid.getString("bid_date"),
                    bid.getString("bid_time")
                )
            )
        }
        return StarlineBidHistoryAdapter(bidlist)
    }

    /**
     * Same mapping as BidAdapter for the win_ keys, e.g.
     * {"win_referenceno":"R1","win_amount":"90",...} becomes one row with reference R1 and amount
     * 90.
     */
    private fun WinAdapter(mainjsonArray: JSONArray): StarlineWinHistoryAdapter {
        val winlist = ArrayList<StarlineWinHistoryModel>()
        for (i in 0 until mainjsonArray.length()) {
            val win = mainjsonArray.getJSONObject(i)
            winlist.add(
                StarlineWinHistoryModel(
                    win.getString("win_referenceno"),
                    win.getString("win_message"),
                    win.getString("win_amount"),
                    win.getString("win_date"),
                    win.getString("win_time")
                )
            )
        }
        return StarlineWinHistoryAdapter(winlist)
    }
}
