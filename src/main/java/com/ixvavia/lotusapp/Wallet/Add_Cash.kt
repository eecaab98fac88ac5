package com.ixvavia.lotusapp.Wallet

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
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
 * Adds cash through a UPI app that the user picks; UpiReceiver notes which one. The UPI app's
 * "response" text decides whether the deposit is reported to the server.
 */
class Add_Cash : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var amount: EditText
    private lateinit var addbtn: TextView
    /**
     * Set by PayUsingUpi and read back in onActivityResult; both are "" until a payment starts.
     */
    private var depositamount = ""
    private var txnref = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cash)
        backbtn = findViewById(R.id.backbtn)
        amount = findViewById(R.id.amount)
        addbtn = findViewById(R.id.addbtn)

        backbtn.setOnClickListener {
            finish()
        }
        // The limits are the ones Wallet stored from the account check.
        addbtn.setOnClickListener {
            // Parsed as a double, so "" or "abc" give null and put an error on the field.
            val value = amount.text.toString().toDoubleOrNull()
            val min = SharedPrefUtils.getMinDeposite(this)
            val max = SharedPrefUtils.getMaxDeposite(this)
            if (value == null) {
                amount.error = "Enter Amount"
            } else if (value < (min.toDoubleOrNull() ?: 0.0)) {
                showSnackBarRed("Minimum deposit is " + min)
            } else if (value > (max.toDoubleOrNull() ?: value)) {
                showSnackBarRed("Maximum deposit is " + max)
            } else {
                // The raw text, not the parsed double, is sent on, so "100.50" stays "100.50" in
                // the link.
                PayUsingUpi(amount.text.toString())
            }
        }
    }

    fun PayUsingUpi(value: String) {
        depositamount = value
        // The millisecond clock gives each attempt its own reference: "TXN" followed by the
        // current epoch milliseconds.
        txnref = "TXN" + System.currentTimeMillis()
        // The link carries the payee address and name from string resources, the amount, currency
        // INR and the reference as tr. appendQueryParameter URL-encodes each value.
        val uri = Uri.parse("upi://pay").buildUpon()
            .appendQueryParameter("pa", getString(R.string.upi_id))
            .appendQueryParameter("pn", getString(R.string.upi_name))
            .appendQueryParameter("am", value)
            .appendQueryParameter("cu", "INR")
            .appendQueryParameter("tr", txnref)
            .build()
        val upiIntent = Intent(Intent.ACTION_VIEW, uri)
        // The system sends this broadcast, with the chosen component added as an extra, once the
        // user picks an app. FLAG_MUTABLE lets that extra be added, and FLAG_UPDATE_CURRENT reuses
        // request code 0 across attempts.
        val receiver = PendingIntent.getBroadcast(
            this, 0, Intent(this, UpiReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val chooser = Intent.createChooser(upiIntent, "Pay with", receiver.intentSender)
        startActivityForResult(chooser, UPI_PAYMENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPI_PAYMENT) {
            // A missing data intent or a missing "response" extra becomes "", which fails the
            // check below.
            val response = data?.getStringExtra("response") ?: ""
            // Both RESULT_OK and the text "Status=SUCCESS", matched in any case, are needed. For
            // example, "txnId=1&Status=Success" passes, while RESULT_OK with "Status=FAILURE" does
            // not.
            if (resultCode == RESULT_OK && response.contains("Status=SUCCESS", true)) {
                AddMoney(depositamount, txnref)
            } else {
                showSnackBarRed("Payment failed or cancelled")
            }
        }
    }

    fun AddMoney(value: String, ref: String) {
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
        jsonObject.addProperty("amount", value)
        jsonObject.addProperty("txn_ref", ref)
        // upi_app takes whatever UpiReceiver.selectedPackageName holds at the moment of this call.
        jsonObject.addProperty("upi_app", UpiReceiver.selectedPackageName)
        val call: Call<ResponseBody> = retrofitAPI.addMoney(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                showSnackBarGreen(json.getString("message"))
                                // Clearing the field on success means a second tap shows "Enter
                                // Amount" instead of paying the same amount again.
                                amount.setText("")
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

    companion object {
        /**
         * The request code matched in onActivityResult; results with other codes are ignored
         * there.
         */
        const val UPI_PAYMENT = 0
    }
}
