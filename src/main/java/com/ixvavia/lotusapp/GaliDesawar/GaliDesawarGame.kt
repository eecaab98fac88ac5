/*
 * Shows a game menu that reads its title from the launching intent, fetches the user's account to
 * display the wallet balance, and opens the bid screen for one of three bet types. The account
 * request runs from both onCreate and onStart, so a fresh launch sends it twice and each reply
 * rewrites the wallet text. A reply that marks the user as a demo account sends them to
 * DemoDashboard and closes this screen. Each option tile passes the same game name with a
 * different Title and Tag, then finishes this activity.
 */
package com.ixvavia.lotusapp.GaliDesawar

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.DemoDashboard
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GaliDesawarGame : BaseActivity() {

    private lateinit var gamename : TextView
    private lateinit var backbtn : ImageView
    private lateinit var wallet_amount : TextView
    private lateinit var right_digit : ConstraintLayout
    private lateinit var left_digit : ConstraintLayout
    private lateinit var jodi_digit : ConstraintLayout
    private lateinit var gamenametitle : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_desawar_game)

        gamename = findViewById(R.id.gamename)
        backbtn = findViewById(R.id.backbtn)
        wallet_amount = findViewById(R.id.wallet_amount)
        left_digit = findViewById(R.id.left_digit)
        right_digit = findViewById(R.id.right_digit)
        jodi_digit = findViewById(R.id.jodi_digit)


        // onStart calls this again right after onCreate returns, so two requests are in flight on
        // first launch.
        CheckUserAccount()

        // If the Gamename extra is absent, the template turns null into the literal text "null",
        // and that text is what the bid screen receives.
        gamenametitle = "${intent.getStringExtra("Gamename")}"
        gamename.text = intent.getStringExtra("Gamename")


        backbtn.setOnClickListener {
            finish()
        }

        // Title and Tag are the only extras that differ between the three tiles.
        left_digit.setOnClickListener {
            val intent = Intent(this, GaliDesawarAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Left Digit")
            intent.putExtra("Tag", "leftdigit")
            startActivity(intent)
            // Finishing here keeps the menu off the back stack, so leaving the bid screen does not
            // return to it.
            finish()
        }

        right_digit.setOnClickListener {
            val intent = Intent(this, GaliDesawarAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Right Digit")
            intent.putExtra("Tag", "rightdigit")
            startActivity(intent)
            finish()
        }

        jodi_digit.setOnClickListener {
            val intent = Intent(this, GaliDesawarAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Jodi Digit")
            intent.putExtra("Tag", "jodidigit")
            startActivity(intent)
            finish()
        }

    }

    /**
     * Builds a new Retrofit client on every call from the stored base URL plus the "/appapi/api/"
     * path; the trailing slash is required for Retrofit to resolve relative endpoints.
     */
    fun CheckUserAccount() {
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

        val call: Call<ResponseBody?>? = retrofitAPI.checkUserAccount(jsonObject)
        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // A ResponseBody can be read only once, so the text is captured here
                            // and parsed from this string.
                            val responseString: String = response.body()!!.string()
                            val responseObject: org.json.JSONObject =
                                org.json.JSONObject(responseString)
                            val status = responseObject.getString("status")

                            if (status == "success") {

                                // The expected shape is data holding key "0" with the user details
                                // and key "appsetting" whose own "0" entry is parsed below.
                                val userData = responseObject.get("data").toString()
                                val userAccount = org.json.JSONObject(userData)
                                val userdetails = org.json.JSONObject(userAccount.get("0").toString())

                                val appSetting = userAccount.get("appsetting").toString()
                                val appsetting = org.json.JSONObject(appSetting)

                                // The parsed settings are not kept; a missing or malformed entry
                                // still throws and ends in the catch.
                                org.json.JSONObject(appsetting.get("0").toString())

                                wallet_amount.text = userdetails.getString("walletbalance")
                                // When both startup requests answer for a demo user, the first
                                // reply finishes the activity and the isFinishing check stops the
                                // second from opening the dashboard again.
                                if (userdetails.getString("user_demo") == "1" && !isFinishing) {
                                    this@GaliDesawarGame.startActivity(
                                        Intent(
                                            this@GaliDesawarGame,
                                            DemoDashboard::class.java
                                        )
                                    )
                                    finish()
                                }
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: org.json.JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }


    /**
     * Refreshes the balance each time the screen becomes visible, for example after returning from
     * another activity.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

}
