/*
 * Shows a market's menu of bid types. Each tile opens AddMarketBid with the market name, a display
 * title and a tag string naming the bid type. The jodi, half sangam and full sangam tiles first
 * compare the current time of day with a stored open time and refuse once it has passed.
 * Separately, CheckUserAccount posts the stored credentials to the account endpoint, writes the
 * returned wallet balance into the header and sends demo users to DemoDashboard. It runs from
 * onCreate and again from every onStart, so the balance is refreshed whenever the screen comes
 * back to the foreground.
 */
package com.ixvavia.lotusapp.Game

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.DemoDashboard
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainBazar : BaseActivity() {
    private  lateinit var gamename:TextView
    /**
     * Open time read from shared preferences in onCreate; the three time-gated tiles parse it with
     * the pattern HH:mm:ss on every click.
     */
    lateinit var opentime:String
    private  lateinit var single_digit:ConstraintLayout
    private  lateinit var backbtn:ImageView
    private lateinit var gamenametitle:String
    private lateinit var double_pana:ConstraintLayout
    private lateinit var triple_pana:ConstraintLayout
    private lateinit var sangam_half:ConstraintLayout
    private lateinit var spmotor:ConstraintLayout
    private lateinit var dpmotor:ConstraintLayout
    private lateinit var tpmotor:ConstraintLayout
    private lateinit var sptpdpmotor:ConstraintLayout
    private lateinit var wallet_amount:TextView

    private lateinit var sangam_full:ConstraintLayout
    private  lateinit var jodi_digit:ConstraintLayout
    private lateinit var single_pana:ConstraintLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bazar)
        gamename=findViewById(R.id.gamename);single_digit=findViewById(R.id.single_digit);jodi_digit=findViewById(R.id.jodi_digit);
        single_pana=findViewById(R.id.single_pana);double_pana=findViewById(R.id.double_pana);
        triple_pana=findViewById(R.id.triple_pana);sangam_half=findViewById(R.id.sangam_half);
        sangam_full=findViewById(R.id.sangam_full);backbtn=findViewById(R.id.backbtn);
        wallet_amount=findViewById(R.id.wallet_amount);
        spmotor=findViewById(R.id.spmotor);
        tpmotor=findViewById(R.id.tpmotor);
        dpmotor=findViewById(R.id.dpmotor);
        sptpdpmotor=findViewById(R.id.sptpdpmotor);
        // Loaded before any listener is attached, so it is always set by the time a gated tile is
        // tapped.
        opentime= SharedPrefUtils.getOpenTime(this)
        // Because onStart also calls this, a fresh launch sends the account request twice: once
        // here and once when onStart follows.
        CheckUserAccount()

        // Concatenating with "" turns a missing extra into the text "null", so gamenametitle is
        // never null when passed on.
        gamenametitle= ""+intent.getStringExtra("GameName")

        // A TextView needs to be selected for marquee scrolling to run, so a long market name can
        // scroll if the layout sets marquee ellipsizing.
        gamename.isSelected=true;
        gamename.setText(intent.getStringExtra("GameName"))
        backbtn.setOnClickListener {
            finish()//close the page
        }
        // The ungated tiles all pass the same three extras. Only Title and Tag change, and the tag
        // is passed as written, so editing it changes what AddMarketBid receives.
        spmotor.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","SP Motor")
            intent.putExtra("Tag","spmotor")
            startActivity(intent)
        }
        dpmotor.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","DP Motor")
            intent.putExtra("Tag","dpmotor")
            startActivity(intent)
        }
        tpmotor.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","TP Motor")
            intent.putExtra("Tag","tpmotor")
            startActivity(intent)
        }
        sptpdpmotor.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            // The title and tag here read SP, DP, TP, while the field name reads sp, tp, dp. They
            // must be kept as they are, independent of the field name.
            intent.putExtra("Title","SPDPTP Motor")
            intent.putExtra("Tag","spdptp")
            startActivity(intent)
        }
        single_digit.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","Single Digit")
            intent.putExtra("Tag","singledigit")
            startActivity(intent)
        }
        jodi_digit.setOnClickListener {


            // Formatting now to HH:mm:ss and parsing it back puts both times on the same base day,
            // so only the time of day is compared. For example, with opentime 11:30:00, a tap at
            // 11:45:10 gives compareTo > 0 and shows the snackbar. A tap at exactly 11:30:00 gives
            // 0 and opens the bid screen. After midnight the current time again sorts before the
            // open time, so bids are allowed again.
            var currentTime=SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date());
            var format=SimpleDateFormat("HH:mm:ss");
            var currenttime=format.parse(currentTime);
            var open_time=format.parse(opentime);

            if (currenttime.compareTo(open_time)>0){
                showSnackBarRed("Bid can't be place!!")

            }else{
                val intent= Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName",gamenametitle)
                intent.putExtra("Title","Jodi Digit")
                intent.putExtra("Tag","jodidigit")
                startActivity(intent)
            }
        }

        single_pana.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","Single Pana")
            intent.putExtra("Tag","singlepana")
            startActivity(intent)
        }
        double_pana.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","Double Pana")
            intent.putExtra("Tag","doublepana")
            startActivity(intent)
        }
        triple_pana.setOnClickListener {
            val intent= Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName",gamenametitle)
            intent.putExtra("Title","Triple Pana")
            intent.putExtra("Tag","triplepana")
            startActivity(intent)
        }
        // Same open-time gate as jodi_digit: allowed up to and including the open time, refused
        // after it.
        sangam_half.setOnClickListener {
            var currentTime=SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date());
            var format=SimpleDateFormat("HH:mm:ss");
            var currenttime=format.parse(currentTime);
            var open_time=format.parse(opentime);

            if (currenttime.compareTo(open_time)>0){
                showSnackBarRed("Bid can't be place!!")

            }else{
                val intent= Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName",gamenametitle)
                intent.putExtra("Title","Half Sangam")
                intent.putExtra("Tag","halfsangam")
                startActivity(intent)
            }
        }
        // Same open-time gate again, so all three gated tiles close at the same moment.
        sangam_full.setOnClickListener {
            var currentTime=SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date());
            var format=SimpleDateFormat("HH:mm:ss");
            var currenttime=format.parse(currentTime);
            var open_time=format.parse(opentime);

            if (currenttime.compareTo(open_time)>0){
                showSnackBarRed("Bid can't be place!!")

            }else{

                val intent= Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName",gamenametitle)
                intent.putExtra("Title","Full Sangam")
                intent.putExtra("Tag","fullsangam")
                startActivity(intent)
            }
        }
    }
    /**
     * Builds a fresh Retrofit client on each call, using the stored base URL plus "/appapi/api/".
     * It sends a JSON body with apikey, appkey, mid and userid, and handles the reply
     * asynchronously. On Android, Retrofit delivers the callback on the main thread, so the views
     * can be updated directly in it.
     */
    fun CheckUserAccount(){

        var retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build();
        var retrofitAPI = retrofit.create(ApiPlaceHolder::class.java);
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        Log.e("APIKEEYYY",SharedPrefUtils.getMid(this).toString())
        Log.e("APIKEEYYY",SharedPrefUtils.getUserid(this).toString())


        var call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {


                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // shows the error snackbar.
                if (response.code() == 200) {

                    if (response.body() != null) {
                        try {
                            // string() consumes the response body, so it can be read only once per
                            // response.
                            val str = response.body()!!.string()
                            val json = JSONObject(str)
                            if (json.getString("status") == "success") {
                                // Expected shape: status "success", then data holding key "0" with
                                // the user and key "appsetting" holding its own "0". A missing key
                                // throws JSONException, which the catch below turns into a
                                // snackbar.
                                val data = JSONObject(json["data"].toString())
                                val user = JSONObject(data["0"].toString())
                                val appsetting = JSONObject(data["appsetting"].toString())
                                JSONObject(appsetting["0"].toString())

                                // The balance is shown exactly as the server's string, with no
                                // number formatting.
                                wallet_amount.text=user.getString("walletbalance")
                                // After the first response redirects and calls finish(),
                                // isFinishing is true. A later response from the second check then
                                // skips the redirect instead of opening DemoDashboard again.
                                if (user.getString("user_demo")=="1" && !isFinishing){

                                    val dash= Intent(this@MainBazar, DemoDashboard::class.java)
                                    startActivity(dash)
                                    // Finishing removes this screen, so pressing back from
                                    // DemoDashboard does not return to the market menu.
                                    finish()

                                }

                            } else {
                                showSnackBarRed("User not Register")

                            }
                        } catch (e: JSONException) {
                            // Only JSON parsing errors land here; a missing status key also ends
                            // here, because getString throws.
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            // Called when the request could not complete, such as a network error, rather than
            // when the server returns an error code.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * onStart runs after onCreate and every time the activity becomes visible again, for example
     * when returning from AddMarketBid, so the wallet balance is re-fetched then.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()

    }
}
