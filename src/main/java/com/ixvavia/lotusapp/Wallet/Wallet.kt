/*
 * Shows the user's wallet balance and opens the add-cash, withdraw and history screens when their
 * controls are tapped. CheckUserAccount runs in onCreate and again in each onStart. It posts the
 * stored api, app, mid and user keys to the checkUserAccount endpoint. A success reply saves the
 * minimum and maximum deposit limits and fills the balance label. A demo account is sent on to
 * DemoDashboard and this screen closes. Any failure shows a red snackbar, and the label keeps its
 * old text.
 */
package com.ixvavia.lotusapp.Wallet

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

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Wallet : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var walletbalance:TextView
    private lateinit var addcashbtn: TextView
    private lateinit var wallet_history:ConstraintLayout
    private lateinit var add_cash:ConstraintLayout
    private lateinit var withdraw_cash:ConstraintLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wallet)

        walletbalance = findViewById(R.id.walletbalance)

        addcashbtn = findViewById(R.id.addcashbtn)
        wallet_history = findViewById(R.id.wallet_history)

        add_cash = findViewById(R.id.add_cash)

        withdraw_cash = findViewById(R.id.withdraw_cash)

        backbtn = findViewById(R.id.backbtn)
        backbtn.setOnClickListener {
            finish()
        }
        // Both addcashbtn and the add_cash panel open Add_Cash.
        addcashbtn.setOnClickListener {
            var intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }
        wallet_history.setOnClickListener {
            val walletHistory = Intent(this, Wallet_History::class.java)
            startActivity(walletHistory)
        }
        add_cash.setOnClickListener {
            var intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }
        withdraw_cash.setOnClickListener {
            var intent = Intent(this, Withdraw_Cash::class.java)
            startActivity(intent)
        }

        // onStart runs right after onCreate and calls this again, so a fresh launch sends two
        // requests, and either reply may arrive last.
        CheckUserAccount()
    }
    /**
     * Builds a new Retrofit client on each call, from the stored base URL plus "/appapi/api/". The
     * reply is handled asynchronously, and on Android, Retrofit callbacks run on the main thread,
     * so views can be changed directly.
     */
    fun CheckUserAccount() {
        var retrofit = Retrofit.Builder()
            .baseUrl(
                SharedPrefUtils.getBaseUrl(
                    this
                ) + "/appapi/api/"
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        var retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        var jsonObject: JsonObject
        jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        var call: Call<ResponseBody?>? = retrofitAPI.checkUserAccount(jsonObject)
        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the body, so it is read only once, and all later
                            // reads use the parsed object.
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                // data must be an object with the user record under key "0" and an
                                // appsetting object whose own "0" entry holds the limits. A
                                // missing key makes get throw JSONException, which ends in the
                                // "Catch" snackbar.
                                val data = json["data"].toString()
                                val jsondata = JSONObject(data)
                                val jsonuser = jsondata["0"].toString()
                                val user = JSONObject(jsonuser)
                                val appsetting = jsondata["appsetting"].toString()
                                val jsonsetting = JSONObject(appsetting)
                                val setting = JSONObject(jsonsetting["0"].toString())
                                // The limits are saved before the demo check, so they are stored
                                // even when the screen then redirects.
                                SharedPrefUtils.setMaxDeposite(this@Wallet, setting.getString("max_deposit"))
                                SharedPrefUtils.setMinDeposite(this@Wallet, setting.getString("min_deposit"))
                                walletbalance.text = user.getString("walletbalance")
                                // isFinishing skips the redirect once the activity is already
                                // closing, for example when the other of the two replies has
                                // already started DemoDashboard.
                                if (user.getString("user_demo") == "1" && !isFinishing) {
                                    val intent = Intent(this@Wallet,
                                        DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    // Any code other than 200 lands here, including other 2xx codes such as 201.
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Refreshes the balance each time the screen becomes visible again, for example after coming
     * back from Add_Cash or Withdraw_Cash.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
