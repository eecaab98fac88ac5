/*
 * Places a single bid. onCreate shows the "Title" and "GameName" extras and checks that number and
 * points are not empty. PlaceBid then posts them with the stored credentials, the game name, the
 * "Tag" extra as bidtype, and gametype. Subclasses change only gametype, so this one screen serves
 * every game family. A success shows the server's message and clears both fields for the next bid.
 * A failure leaves the fields as typed and shows a red snackbar.
 */
package com.ixvavia.lotusapp.Game

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject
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
 * Places one bid on "GameName" of the bid type "Tag". StarlineAddBid and GaliDesawarAddBid are
 * this screen with their own game family.
 */
open class AddMarketBid : BaseActivity() {
    /**
     * Read when PlaceBid builds the request, which happens after construction, so a subclass
     * override such as "gali" is the value that gets sent.
     */
    open val gametype = "main"
    private lateinit var backbtn: ImageView
    private lateinit var bidtitle: TextView
    private lateinit var gamename: TextView
    private lateinit var bidnumber: EditText
    private lateinit var bidpoints: EditText
    private lateinit var submitbtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_market_bid)
        backbtn = findViewById(R.id.backbtn)
        bidtitle = findViewById(R.id.bidtitle)
        gamename = findViewById(R.id.gamename)
        bidnumber = findViewById(R.id.bidnumber)
        bidpoints = findViewById(R.id.bidpoints)
        submitbtn = findViewById(R.id.submitbtn)

        bidtitle.text = intent.getStringExtra("Title")
        gamename.text = intent.getStringExtra("GameName")
        backbtn.setOnClickListener {
            finish()
        }
        // Only emptiness is checked, and the number is checked first: if both fields are empty,
        // only the number field shows an error. The values go out as the raw typed strings.
        submitbtn.setOnClickListener {
            if (bidnumber.text.toString().isEmpty()) {
                bidnumber.error = "Enter Number"
            } else if (bidpoints.text.toString().isEmpty()) {
                bidpoints.error = "Enter Points"
            } else {
                PlaceBid(bidnumber.text.toString(), bidpoints.text.toString())
            }
        }
    }

    /**
     * Builds a new Retrofit client on each call from the stored base URL, whose path needs the
     * trailing slash that Retrofit requires.
     */
    fun PlaceBid(number: String, points: String) {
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
        // These extras are read at send time. Gson adds a missing one as JSON null.
        jsonObject.addProperty("gamename", intent.getStringExtra("GameName"))
        jsonObject.addProperty("bidtype", intent.getStringExtra("Tag"))
        jsonObject.addProperty("number", number)
        jsonObject.addProperty("points", points)
        jsonObject.addProperty("gametype", gametype)
        val call: Call<ResponseBody> = retrofitAPI.placeBid(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only exactly 200 passes. A non-success reply must carry "message", or the
                // "Catch" snackbar shows instead.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            // The fields are cleared only on success, so a rejected bid can be
                            // sent again without retyping.
                            if (json.getString("status") == "success") {
                                showSnackBarGreen(json.getString("message"))
                                bidnumber.setText("")
                                bidpoints.setText("")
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
}
