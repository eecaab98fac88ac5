/*
 * Registers a new account by posting a username, phone and password as a JSON body, then either
 * confirms the returned OTP code itself or opens the OTP screen. Register, Register1, Register2
 * and Register3 form a fallback chain: each sends the same body through a different ApiPlaceHolder
 * method, and only an HTTP status other than 200 passes control to the next, with Register3 ending
 * the chain on an error snackbar. When the server asks the app to verify on its own, VerifyOTP
 * stores the user id and apikey through SharedPrefUtils, and CheckUserAccount reads them back to
 * choose the demo or the main dashboard. Every request is an asynchronous Retrofit enqueue.
 * loadingView is shown once, at the start of Register, and is hidden by the callback that ends the
 * registration chain.
 */
package com.ixvavia.lotusapp.Login

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getApikey
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getAppKey
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getBaseUrl
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getMid
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.getUserid
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.setApikey
import com.ixvavia.lotusapp.Utils.SharedPrefUtils.setPhone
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
 * Messages here go through showSnackBarRed and showSnackBarGreen, which are called without a
 * receiver and so come through the BaseActivity hierarchy.
 */
class RegisterActivity:BaseActivity() {
    /**
     * One spinner is shared by the whole registration chain. Register1 to Register3 rely on it
     * still being visible from Register, so only chain-ending branches hide it.
     */
    private lateinit var loadingView: ProgressBar
    /**
     * All view fields are lateinit and get their values only in onCreate. Reading one before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var btn_register: TextView
    private lateinit var userPhone: EditText
    private lateinit var userpassword: EditText
    private lateinit var already_reg: TextView
    private lateinit var username: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Logs the stored mid value at error level when the screen opens. Nothing reads the log,
        // so it does not change the flow.
        Log.e("APIKEEY",SharedPrefUtils.getMid(this))

        // These lookups must come after setContentView, so the ids resolve against the inflated
        // registration layout.
        already_reg=findViewById(R.id.already_reg)
        username=findViewById(R.id.username)
        userPhone=findViewById(R.id.userPhone)
        userpassword=findViewById(R.id.userpassword)
        btn_register=findViewById(R.id.btn_register)
        loadingView = findViewById(R.id.loadingView)

        // Finishing after starting the login screen removes this activity from the back stack, so
        // Back from login does not return here.
        already_reg.setOnClickListener {
            val intent=Intent(this,LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        // The checks run in field order and stop at the first empty field, so only one error shows
        // at a time. For example, username "a" with phone and password both empty marks only the
        // phone field. isEmpty does not trim, so input made only of spaces passes.
        btn_register.setOnClickListener {
            if (username.text.toString().isEmpty()){
                username.error="Enter Username"
            }else if (userPhone.text.toString().isEmpty()){
                userPhone.error="Enter Phone No"
            }else if (userpassword.text.toString().isEmpty()){
                userpassword.error="Enter Password"
            }else{
                // Register only enqueues its request and returns at once. The phone is therefore
                // stored on the next line before any response arrives, even if registration later
                // fails.
                Register(username.text.toString(),userPhone.text.toString(),userpassword.text.toString())
                setPhone(this,userPhone.text.toString())

            }

        }

    }

    // Tries the registration endpoints in turn, moving to the next one on a non-200 response.
    fun Register(Username:String, Phone:String, Password:String){
        // The spinner becomes visible here and nowhere else in the chain.
        loadingView.visibility = View.VISIBLE
        // Retrofit needs a base URL that ends in a slash, which the appended path supplies. The
        // builder throws IllegalArgumentException if the stored base URL cannot be parsed.
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        // The same six fields are built again in Register1, Register2 and Register3. A change to
        // the request body has to be repeated in all four methods.
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username",Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")



        val call: Call<ResponseBody> = retrofitAPI.Register(jsonObject)

        Log.e("APPDETAILS", getMid(this))


        // enqueue runs the request off the main thread. On Android, Retrofit delivers onResponse
        // and onFailure on the main thread, which is why these callbacks can touch views directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only exactly 200 counts as reached. Any other status, such as 201, 404 or 500,
                // moves on to the next endpoint instead of showing an error.
                if (response.code() == 200) {
                    if (response.body() != null) {

                        try {
                            // string() consumes the body, so it is read once here. Text that is
                            // not JSON, or a missing key in any later getString or get call,
                            // throws JSONException, which the catch below turns into a snackbar.
                            val json = JSONObject(response.body()!!.string())


                            if (json.getString("status") == "success") {

                                // otpsent is converted to text and parsed again. This accepts it
                                // whether the server sends a nested object or an object encoded as
                                // a string.
                                val otpSent = JSONObject(json["otpsent"].toString())
                                if (otpSent.getString("status") == "success") {
                                    val otp = otpSent.getString("otpcode")
                                    // getString turns a numeric 0 into "0". With verify_otp 0 the
                                    // app confirms the code itself through VerifyOTP; with 1, or
                                    // any other value, it opens OTP_Activity instead.
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otp,Phone)

                                    }
                                    else{
                                        // The intent carries no extras. Before this point, the
                                        // only value this screen has stored is the phone, saved in
                                        // onCreate through setPhone.
                                        val intent=Intent(this@RegisterActivity, OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }

                                    // VerifyOTP has only been enqueued at this point. The spinner
                                    // is therefore hidden while verification and the account check
                                    // are still running.
                                    loadingView.setVisibility(View.GONE)

                                } else {
                                    showSnackBarRed(otpSent.getString("message"))
                                    loadingView.setVisibility(View.GONE)
                                }

                            } else {
                                showSnackBarRed(json.getString("message"))
                                loadingView.setVisibility(View.GONE)

                            }

                        } catch (e: JSONException) {
                            // The marker text differs by variant ("Catch", "Catch1", "Catch2",
                            // "Catch3"), which shows which endpoint's response failed to parse.
                            showSnackBarRed("Catch")
                            loadingView.setVisibility(View.GONE)

                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.setVisibility(View.GONE)

                    }

                } else {
                    // The same arguments go to the next endpoint, and the spinner stays visible
                    // because this branch does not hide it.
                    Register1(Username,Phone,Password)
                }
            }

            // A transport failure, where no HTTP response arrives, ends the chain here. Only a
            // received status other than 200 advances to the next endpoint.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.setVisibility(View.GONE)
            }
        })

    }



    /**
     * This is the second link. It sends the same body through ApiPlaceHolder.Register1 and handles
     * the response exactly as Register does, then falls through to Register2 on any status other
     * than 200.
     */
    fun Register1(Username: String, Phone: String, Password: String){
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username",Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")


        val call: Call<ResponseBody> = retrofitAPI.Register1(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {

                        try {
                            val json = JSONObject(response.body()!!.string())


                            if (json.getString("status") == "success") {

                                val otpSent = JSONObject(json["otpsent"].toString())
                                if (otpSent.getString("status") == "success") {
                                    val otp = otpSent.getString("otpcode")
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otp,Phone)

                                    }
                                    else{
                                        val intent=Intent(this@RegisterActivity, OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }

                                    loadingView.setVisibility(View.GONE)

                                } else {
                                    showSnackBarRed(otpSent.getString("message"))
                                    loadingView.setVisibility(View.GONE)
                                }

                            } else {
                                showSnackBarRed(json.getString("message"))
                                loadingView.setVisibility(View.GONE)

                            }

                        } catch (e: JSONException) {
                            showSnackBarRed("Catch1")
                            loadingView.setVisibility(View.GONE)

                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.setVisibility(View.GONE)

                    }

                } else {
                    Register2(Username, Phone, Password)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
               showSnackBarRed("Fail")
                loadingView.setVisibility(View.GONE)
            }
        })

    }

    /**
     * This is the third link. It uses ApiPlaceHolder.Register2 with the same parsing and branches,
     * then continues to Register3 when the status is not 200.
     */
    fun Register2(Username: String, Phone: String, Password: String){
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username",Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")


        val call: Call<ResponseBody> = retrofitAPI.Register2(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {

                        try {
                            val json = JSONObject(response.body()!!.string())


                            if (json.getString("status") == "success") {

                                val otpSent = JSONObject(json["otpsent"].toString())
                                if (otpSent.getString("status") == "success") {
                                    val otp = otpSent.getString("otpcode")
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otp,Phone)

                                    }
                                    else{
                                        val intent=Intent(this@RegisterActivity, OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }

                                    loadingView.setVisibility(View.GONE)

                                } else {
                                    showSnackBarRed(otpSent.getString("message"))
                                    loadingView.setVisibility(View.GONE)
                                }

                            } else {
                                showSnackBarRed(json.getString("message"))
                                loadingView.setVisibility(View.GONE)

                            }

                        } catch (e: JSONException) {
                            showSnackBarRed("Catch2")
                            loadingView.setVisibility(View.GONE)

                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.setVisibility(View.GONE)

                    }

                } else {
                    Register3(Username, Phone, Password)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
               showSnackBarRed("Fail")
                loadingView.setVisibility(View.GONE)
            }
        })

    }

    /**
     * This is the last link, using ApiPlaceHolder.Register3. Unlike the earlier links, a status
     * other than 200 here ends registration with an error instead of trying another endpoint.
     */
    fun Register3(Username: String, Phone: String, Password: String){
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username",Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")


        val call: Call<ResponseBody> = retrofitAPI.Register3(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {

                        try {
                            val json = JSONObject(response.body()!!.string())


                            if (json.getString("status") == "success") {

                                val otpSent = JSONObject(json["otpsent"].toString())
                                if (otpSent.getString("status") == "success") {
                                    val otp = otpSent.getString("otpcode")
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otp,Phone)

                                    }
                                    else{
                                        val intent=Intent(this@RegisterActivity, OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }

                                    loadingView.setVisibility(View.GONE)

                                } else {
                                    showSnackBarRed(otpSent.getString("message"))
                                    loadingView.setVisibility(View.GONE)
                                }

                            } else {
                                showSnackBarRed(json.getString("message"))
                                loadingView.setVisibility(View.GONE)

                            }

                        } catch (e: JSONException) {
                            showSnackBarRed("Catch3")
                            loadingView.setVisibility(View.GONE)

                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.setVisibility(View.GONE)

                    }

                } else {
                    // Reached only after all four endpoints returned a status other than 200. The
                    // error is shown and the spinner is hidden.
                    showSnackBarRed("Response 200 Error")
                    loadingView.setVisibility(View.GONE)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed( "Fail")
                loadingView.setVisibility(View.GONE)
            }
        })

    }





    /**
     * Sends the phone and the server-issued otpcode back for confirmation. Its callbacks only show
     * snackbars and never touch loadingView, which the calling registration callback has already
     * hidden.
     */
    fun VerifyOTP(otp:String, phone: String){
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this));
        jsonObject.addProperty("mid",getMid(this))
        jsonObject.addProperty("phone",phone)
        jsonObject.addProperty("otpcode",otp)

        val call: Call<ResponseBody> = retrofitAPI.VerifyOTP(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {

                        try {
                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {
                                // The green message appears before data is parsed. If parsing data
                                // then throws, the "Catch" snackbar follows the success message.
                                showSnackBarGreen("Verify Success")

                                // data is an object keyed by arbitrary names. Only the entry under
                                // the first key the iterator yields is used. For example, data
                                // {"0": {"id": 7, "apikey": "k"}} stores "7" and "k". An empty
                                // data object skips the loop, so the screen stays put with only
                                // the green message.
                                val users = JSONObject(json["data"].toString())
                                val keys = users.keys()

                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val user = JSONObject(users[key].toString())
                                    // Both values must be saved before CheckUserAccount runs,
                                    // because that method builds its body by reading them back
                                    // from SharedPrefUtils.
                                    setUserid(this@RegisterActivity, user["id"].toString())
                                    setApikey(this@RegisterActivity, user["apikey"].toString())
                                    // The break directly after this call makes sure the account
                                    // check is started at most once, whatever the number of keys.
                                    CheckUserAccount()
                                    break
                                }

                            } else {
                                showSnackBarRed(json.getString("message"))

                            }

                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")

                        }
                    } else {
                        showSnackBarRed( "Response Body Error")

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
     * Builds its request entirely from stored preferences: the apikey and userid saved by
     * VerifyOTP, plus appkey and mid. Calling it before those are saved would send whatever values
     * were there before.
     */
    fun CheckUserAccount(){
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",getApikey(this))
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("userid",getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {

                        try {
                            val json = JSONObject(response.body()!!.string())

                            if (json.getString("status") == "success") {

                                val data = JSONObject(json["data"].toString())

                                // The user record sits under the literal key "0" inside data. If
                                // that key is missing, get throws JSONException and the catch
                                // shows "Catch".
                                val user = JSONObject(data["0"].toString())

                                val appsetting = JSONObject(data["appsetting"].toString())
                                JSONObject(appsetting["0"].toString())

                                // Only user_demo "1" leads to DemoDashboard. Any other value,
                                // including "0", opens MainDashboard. Both branches finish this
                                // activity, so Back from the dashboard does not return to
                                // registration.
                                if (user.getString("user_demo").equals("1")) {
                                    val intent = Intent(this@RegisterActivity, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                                else{
                                    val intent = Intent(this@RegisterActivity, MainDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }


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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
