/*
 * Verifies the typed code through two chained requests. A tap checks that the code is not empty
 * and calls VerifyOTP with the stored phone; VerifyOTP shows the progress bar and posts the code.
 * On success it stores the returned user id and apikey, then calls CheckUserAccount, which needs
 * both. CheckUserAccount reads the user's user_demo flag to open DemoDashboard or MainDashboard,
 * then finishes this screen. The progress bar stays visible from the first request until the
 * second returns, and every failure path of either request hides it.
 */
package com.ixvavia.lotusapp.Login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.DemoDashboard
import com.ixvavia.lotusapp.Dashboard.MainDashboard
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getApikey
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getAppKey
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getBaseUrl
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getMid
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getPhone
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getUserid
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.setApikey
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.setUserid
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Opened by RegisterActivity when the server sends the code by SMS: the user types it here and it
 * is verified for the phone that RegisterActivity stored.
 */
class OTP_Activity : BaseActivity() {
    private lateinit var otpcode: EditText
    private lateinit var btn_verify: TextView
    private lateinit var loadingView: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        otpcode = findViewById(R.id.otpcode)
        btn_verify = findViewById(R.id.btn_verify)
        loadingView = findViewById(R.id.loadingView)

        btn_verify.setOnClickListener {
            if (otpcode.text.toString().isEmpty()) {
                otpcode.error = "Enter OTP"
            } else {
                // The phone comes from SharedPrefUtils, not from anything typed on this screen.
                VerifyOTP(otpcode.text.toString(), getPhone(this))
            }
        }
    }

    /**
     * The request body carries no apikey or userid, because this reply is where both come from.
     */
    fun VerifyOTP(otp: String, phone: String) {
        loadingView.visibility = View.VISIBLE
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("phone", phone)
        jsonObject.addProperty("otpcode", otp)

        val call: Call<ResponseBody> = retrofitAPI.VerifyOTP(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                showSnackBarGreen("Verify Success")
                                // "data" must be a JSON object, for example
                                // {"5":{"id":"5","apikey":"k"}}. An array or a plain string there
                                // makes the JSONObject constructor throw, which ends in the
                                // "Catch" snackbar.
                                val users = JSONObject(json["data"].toString())
                                // An empty object is sent into the catch below, which hides the
                                // progress bar. Without this check the loop would run zero times
                                // and the bar would stay visible.
                                if (users.length() == 0) throw JSONException("No user in data")
                                // Only the first entry is used; the break stops after it, so
                                // CheckUserAccount runs once.
                                for (key in users.keys()) {
                                    val user = JSONObject(users[key].toString())
                                    // Both values are stored before CheckUserAccount is called,
                                    // because that request reads the apikey and userid back from
                                    // SharedPrefUtils.
                                    setUserid(this@OTP_Activity, user["id"].toString())
                                    setApikey(this@OTP_Activity, user["apikey"].toString())
                                    CheckUserAccount()
                                    break
                                }
                            } else {
                                showSnackBarRed(json.getString("message"))
                                loadingView.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                            loadingView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.visibility = View.GONE
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                    loadingView.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }

    /**
     * Relies on VerifyOTP having already stored the user id and apikey. The reply decides which
     * dashboard opens.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this))
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("userid", getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Hidden before any branch, so every outcome of this request ends the loading
                // state.
                loadingView.visibility = View.GONE
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                // Expects data to be an object whose "0" key holds the user; for
                                // example, {"0":{"user_demo":"1"}} opens DemoDashboard. A missing
                                // "0" key makes data["0"] throw JSONException.
                                val data = JSONObject(json["data"].toString())
                                val user = JSONObject(data["0"].toString())
                                // Only the string "1" picks the demo dashboard. "0", any other
                                // value, or a numeric 0 goes to MainDashboard, while a missing key
                                // throws and shows "Catch".
                                if (user.getString("user_demo") == "1") {
                                    startActivity(Intent(this@OTP_Activity, DemoDashboard::class.java))
                                } else {
                                    startActivity(Intent(this@OTP_Activity, MainDashboard::class.java))
                                }
                                // Finishing here removes the OTP screen, so Back from the
                                // dashboard does not return to it.
                                finish()
                            } else {
                                // On a non-success reply the user stays on this screen, and the
                                // stored id and apikey are kept.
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                loadingView.visibility = View.GONE
                showSnackBarRed("Fail")
            }
        })
    }
}
