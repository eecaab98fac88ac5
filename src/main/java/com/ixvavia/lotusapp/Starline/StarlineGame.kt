/*
 * Lists four bid types for one game and keeps the wallet balance current. onCreate binds the
 * views, gives each tile a listener that opens StarlineAddBid, and starts an account check.
 * onStart runs the same check, so a fresh launch sends two requests. The check posts stored
 * credentials to the checkUserAccount endpoint, shows the returned balance and sends demo users to
 * DemoDashboard. Each failure stage shows its own red snackbar.
 */
package com.ixvavia.lotusapp.Starline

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

class StarlineGame : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var gamename: TextView
    private lateinit var wallet_amount: TextView
    private lateinit var single_digit: ConstraintLayout
    private lateinit var single_pana: ConstraintLayout
    private lateinit var double_pana: ConstraintLayout
    private lateinit var triple_pana: ConstraintLayout
    /**
     * Concatenating with "" turns a missing "Gamename" extra into the text "null", so this is
     * never Kotlin null when forwarded to the bid screens.
     */
    private lateinit var gamenametitle: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_game)
        backbtn = findViewById(R.id.backbtn)
        wallet_amount = findViewById(R.id.wallet_amount)
        single_digit = findViewById(R.id.single_digit)
        single_pana = findViewById(R.id.single_pana)
        double_pana = findViewById(R.id.double_pana)
        triple_pana = findViewById(R.id.triple_pana)
        gamename = findViewById(R.id.gamename)
        gamenametitle = "" + intent.getStringExtra("Gamename")
        // The header gets the raw extra, so with no extra it shows empty text while gamenametitle
        // holds "null".
        gamename.text = intent.getStringExtra("Gamename")
        CheckUserAccount()
        backbtn.setOnClickListener { finish() }
        // All four listeners send the same three extras. Only Title and Tag differ, and
        // StarlineAddBid receives the game name under the key "GameName", not "Gamename".
        single_digit.setOnClickListener {
            val intent = Intent(this@StarlineGame, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Single Digit")
            intent.putExtra("Tag", "singledigit")
            startActivity(intent)
        }
        single_pana.setOnClickListener {
            val intent = Intent(this@StarlineGame, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Single Pana")
            intent.putExtra("Tag", "singlepana")
            startActivity(intent)
        }
        double_pana.setOnClickListener {
            val intent = Intent(this@StarlineGame, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Double Pana")
            intent.putExtra("Tag", "doublepana")
            startActivity(intent)
        }
        triple_pana.setOnClickListener {
            val intent = Intent(this@StarlineGame, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Triple Pana")
            intent.putExtra("Tag", "triplepana")
            startActivity(intent)
        }
    }

    /**
     * Builds a new Retrofit client on every call from the stored base URL plus "/appapi/api/". The
     * request body carries four values read from SharedPrefUtils. The result arrives later on the
     * callback, so nothing here returns the balance.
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
        val call = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Non-200 codes, a null body, a status other than "success" and a JSON parse
                // failure each lead to a different snackbar message.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body stream, so the body can be read only
                            // once.
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status") == "success") {
                                val data = JSONObject(json["data"].toString())
                                // Expects "data" to hold the user record under the key "0". Any
                                // missing key throws JSONException and ends in the "Catch"
                                // snackbar.
                                val user = JSONObject(data["0"].toString())
                                val jsonsetting = JSONObject(data["appsetting"].toString())
                                JSONObject(jsonsetting["0"].toString())
                                // Shows the balance exactly as the server sends it, with no number
                                // formatting.
                                wallet_amount.text = user.getString("walletbalance")
                                // The flag must be exactly "1" to redirect. The isFinishing check
                                // stops a second DemoDashboard from opening if the activity is
                                // already closing. finish() drops this screen so back does not
                                // return here.
                                if (user.getString("user_demo") == "1" && !isFinishing) {
                                    val intent = Intent(this@StarlineGame, DemoDashboard::class.java)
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
                    showSnackBarRed("Response 200 Error")
                }
            }

            // Covers network or conversion failures, where no response exists.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Running the check on every start refreshes the balance when the user returns from a bid
     * screen.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
