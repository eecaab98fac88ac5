/*
 * Shows one of two Gali Desawar histories in a single list. onCreate reads the "Tag" extra to set
 * the title and pick the mode, then calls History. History posts the stored credentials with
 * gametype "gali" to either the win-history or the bid-history endpoint. On a "success" status,
 * WinAdapter or BidAdapter turns the whole data array into rows and the resulting adapter is
 * attached. The two helpers differ only in the keys they read and the model and adapter types they
 * build. Every failure shows a red snackbar and attaches nothing, including a row that lacks one
 * of its five keys.
 */
package com.ixvavia.lotusapp.GaliDesawar

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.GaliDesawar.Adapter.GalidesawarBidHistoryAdapter
import com.ixvavia.lotusapp.GaliDesawar.Adapter.GaliWinHistoryAdapter
import com.ixvavia.lotusapp.GaliDesawar.Model.GalidwsawarBidHistoryModel
import com.ixvavia.lotusapp.GaliDesawar.Model.GaliWinHistoryModel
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
 * The user's Gali Desawar bids, or with "Tag" "win" the user's Gali Desawar wins.
 */
class GaliDesawarHistory : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var historytitle: TextView
    private lateinit var historyrv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        backbtn = findViewById(R.id.backbtn)
        historytitle = findViewById(R.id.historytitle)
        historyrv = findViewById(R.id.historyrv)
        // Set once here, because the adapter only arrives after the request returns.
        historyrv.layoutManager = LinearLayoutManager(this)
        backbtn.setOnClickListener {
            finish()
        }
        // Only the exact value "win" picks the wins. "bid", any other value, or no extra at all
        // shows the bids.
        if (intent.getStringExtra("Tag") == "win") {
            historytitle.text = "Gali Desawar Win History"
            History(true)
        } else {
            historytitle.text = "Gali Desawar Bid History"
            History(false)
        }
    }

    /**
     * The win flag picks both the endpoint and the row parser, so within one request the two
     * always match.
     */
    fun History(win: Boolean) {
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
        // Limits both histories to the "gali" family, the same gametype that GaliDesawarAddBid
        // sends with its bids.
        jsonObject.addProperty("gametype", "gali")
        val call: Call<ResponseBody> =
            if (win) retrofitAPI.winHistory(jsonObject) else retrofitAPI.bidHistory(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // The helpers run inside the try, so a JSONException from a bad
                                // row lands in the catch below and any earlier adapter stays in
                                // place. An empty array gives an empty list.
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Builds a new list on each call, so nothing needs clearing. Each entry must carry bid_refid,
     * bid_text, bid_amount, bid_date and bid_time. For example, a two-entry array gives two rows
     * in array order.
     */
    private fun BidAdapter(mainjsonArray: JSONArray): GalidesawarBidHistoryAdapter {
        val bidlist = ArrayList<GalidwsawarBidHistoryModel>()
        for (i in 0 until mainjsonArray.length()) {
            val bid = mainjsonArray.getJSONObject(i)
            bidlist.add(
                GalidwsawarBidHistoryModel(
                    bid.getString("bid_refid"),
                    bid.getString("bid_text"),
                    bid.getString("bid_amount"),
                    bid.getString("bid_date"),
                    bid.getString("bid_time")
                )
            )
        }
        return GalidesawarBidHistoryAdapter(bidlist)
    }

    /**
     * Works like BidAdapter but for wins. It reads win_referenceno, win_message, win_amount,
     * win_date and win_time from each entry, in array order.
     */
    private fun WinAdapter(mainjsonArray: JSONArray): GaliWinHistoryAdapter {
        val winlist = ArrayList<GaliWinHistoryModel>()
        for (i in 0 until mainjsonArray.length()) {
            val win = mainjsonArray.getJSONObject(i)
            winlist.add(
                GaliWinHistoryModel(
                    win.getString("win_referenceno"),
                    win.getString("win_message"),
                    win.getString("win_amount"),
                    win.getString("win_date"),
                    win.getString("win_time")
                )
            )
        }
        return GaliWinHistoryAdapter(winlist)
    }
}
