/*
 * Lists the Gali Desawar markets and links to their bid and win histories. onCreate binds the
 * views, sets the title, wires the back button and the two history links, then calls
 * GaliDesawarList. GaliDesawarList posts the stored credentials to the Gali Desawar list endpoint.
 * On a "success" status the list is rebuilt from each row's name, result, open time and
 * open_result_status, and a new GalidesawarAdapter is attached. Galidesawardata, the senddata
 * callback, opens GaliDesawarGame for the chosen market. Any failure shows a red snackbar.
 */
package com.ixvavia.lotusapp.GaliDesawar

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.GaliDesawar.Adapter.GalidesawarAdapter
import com.ixvavia.lotusapp.GaliDesawar.Model.GalidesawarModel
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
 * The Gali Desawar markets; an open market whose result is not declared opens GaliDesawarGame.
 */
class GaliDesawarMarket : BaseActivity(), GalidesawarAdapter.senddata {
    private lateinit var backbtn: ImageView
    private lateinit var markettitle: TextView
    private lateinit var bidhistory: TextView
    private lateinit var winhistory: TextView
    private lateinit var marketrv: RecyclerView
    /**
     * Reused across fetches: it is cleared and refilled on each success and passed to the new
     * adapter.
     */
    private lateinit var galidesawarlist: ArrayList<GalidesawarModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_list)
        backbtn = findViewById(R.id.backbtn)
        markettitle = findViewById(R.id.markettitle)
        bidhistory = findViewById(R.id.bidhistory)
        winhistory = findViewById(R.id.winhistory)
        marketrv = findViewById(R.id.marketrv)
        galidesawarlist = ArrayList()

        markettitle.text = "Gali Desawar"
        backbtn.setOnClickListener {
            finish()
        }
        // GaliDesawarHistory shows the bids or the wins, as "Tag" says.
        bidhistory.setOnClickListener {
            val intent = Intent(this, GaliDesawarHistory::class.java)
            intent.putExtra("Tag", "bid")
            startActivity(intent)
        }
        winhistory.setOnClickListener {
            val intent = Intent(this, GaliDesawarHistory::class.java)
            intent.putExtra("Tag", "win")
            startActivity(intent)
        }
        GaliDesawarList()
    }

    /**
     * Builds a new Retrofit client from the stored base URL on every call. Retrofit requires the
     * trailing slash on that URL.
     */
    fun GaliDesawarList() {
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
        val call: Call<ResponseBody> = retrofitAPI.getGaliDesawarList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only exactly 200 passes. The nested checks give each stage of failure its own
                // red snackbar text.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // Cleared first, so a second fetch replaces the rows rather than
                                // adding to them.
                                galidesawarlist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val game = mainjsonArray.getJSONObject(i)
                                    // Rows carry only the open side, open_time and
                                    // open_result_status, and no close time. Any missing key
                                    // throws JSONException, which leaves the list cleared and
                                    // partly filled with no new adapter.
                                    galidesawarlist.add(
                                        GalidesawarModel(
                                            game.getString("gamename"),
                                            game.getString("result"),
                                            game.getString("open_time"),
                                            game.getString("open_result_status")
                                        )
                                    )
                                }
                                marketrv.layoutManager = LinearLayoutManager(this@GaliDesawarMarket)
                                // Each successful fetch attaches a new adapter in place of any
                                // earlier one.
                                marketrv.adapter = GalidesawarAdapter(this@GaliDesawarMarket, galidesawarlist)
                            } else {
                                // A non-success reply must still carry "message". Without it,
                                // getString throws and the "Catch" snackbar shows instead.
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
     * Passes only the market name, under the extra key "Gamename". Extra keys are case-sensitive,
     * so the receiver must read that exact spelling and not "GameName".
     */
    override fun Galidesawardata(itemviewmodel: GalidesawarModel, pos: Int) {
        val intent = Intent(this, GaliDesawarGame::class.java)
        intent.putExtra("Gamename", itemviewmodel.gamename)
        startActivity(intent)
    }
}
