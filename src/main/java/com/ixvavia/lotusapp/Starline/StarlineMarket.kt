/*
 * Lists the Starline markets and routes the user from them. onCreate wires the back button and two
 * history buttons, which open StarlineHistory with "Tag" set to "bid" or "win", then calls
 * StarlineList. StarlineList posts the stored credentials to getStarlineList. On a "success" reply
 * it rebuilds starlinelist from the "data" array and gives it to a StarlineAdapter with this
 * activity as listener. The adapter reports a tapped market through Starlinedata, which starts
 * StarlineGame with the market's name.
 */
package com.ixvavia.lotusapp.Starline

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Starline.Adapter.StarlineAdapter
import com.ixvavia.lotusapp.Starline.Model.StarlineModel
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
 * The Starline markets; an open market whose result is not declared opens StarlineGame.
 */
class StarlineMarket : BaseActivity(), StarlineAdapter.senddata {
    private lateinit var backbtn: ImageView
    private lateinit var markettitle: TextView
    private lateinit var bidhistory: TextView
    private lateinit var winhistory: TextView
    private lateinit var marketrv: RecyclerView
    /**
     * Filled only by StarlineList; the adapter is given this same list object.
     */
    private lateinit var starlinelist: ArrayList<StarlineModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_list)
        backbtn = findViewById(R.id.backbtn)
        markettitle = findViewById(R.id.markettitle)
        bidhistory = findViewById(R.id.bidhistory)
        winhistory = findViewById(R.id.winhistory)
        marketrv = findViewById(R.id.marketrv)
        starlinelist = ArrayList()

        markettitle.text = "Starline"
        backbtn.setOnClickListener {
            finish()
        }
        // StarlineHistory shows the bids or the wins, as "Tag" says.
        bidhistory.setOnClickListener {
            val intent = Intent(this, StarlineHistory::class.java)
            intent.putExtra("Tag", "bid")
            startActivity(intent)
        }
        winhistory.setOnClickListener {
            val intent = Intent(this, StarlineHistory::class.java)
            intent.putExtra("Tag", "win")
            startActivity(intent)
        }
        // Called once per onCreate; the list appears only after the reply arrives.
        StarlineList()
    }

    fun StarlineList() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // A new Retrofit instance is built on every call, using whatever base URL is stored at
        // that moment.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        // Unlike the history requests in StarlineHistory, this body has no gametype field.
        val call: Call<ResponseBody> = retrofitAPI.getStarlineList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any status other than 200 ends here with "Response 200 Error" and keeps whatever
                // list is already shown.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // Clearing first means a repeated call replaces the rows instead
                                // of appending a second copy. If a JSONException happens part-way,
                                // the list holds only the rows parsed so far and no new adapter is
                                // set.
                                starlinelist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    // Each row needs all four keys; result and open_result_status
                                    // stay strings for the adapter to read.
                                    val game = mainjsonArray.getJSONObject(i)
                                    starlinelist.add(
                                        StarlineModel(
                                            game.getString("gamename"),
                                            game.getString("result"),
                                            game.getString("open_time"),
                                            game.getString("open_result_status")
                                        )
                                    )
                                }
                                marketrv.layoutManager = LinearLayoutManager(this@StarlineMarket)
                                // Passing this@StarlineMarket first makes this activity the
                                // senddata listener that receives taps.
                                marketrv.adapter = StarlineAdapter(this@StarlineMarket, starlinelist)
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
     * Only the market's name is forwarded, under the "Gamename" extra. For example, a tapped row
     * with gamename "Starline 10AM" starts StarlineGame with Gamename "Starline 10AM".
     */
    override fun Starlinedata(itemviewmodel: StarlineModel, pos: Int) {
        val intent = Intent(this, StarlineGame::class.java)
        intent.putExtra("Gamename", itemviewmodel.gamename)
        startActivity(intent)
    }
}
