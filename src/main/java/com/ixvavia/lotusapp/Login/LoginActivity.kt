/*
 * Drives a two-step phone-and-password sign-in screen and the three server calls behind it. On
 * creation it fetches an app key, which getAppKey keeps both in the appkey field and in
 * SharedPrefUtils. Submitting runs Login, which posts that field with the credentials, stores the
 * returned user id and api key, then calls CheckUserAccount. CheckUserAccount reads all its values
 * back from SharedPrefUtils and opens either the demo or the main dashboard. The progress bar is
 * shown in Login and hidden on each failure branch of Login and CheckUserAccount, or by
 * CheckUserAccount just before it leaves.
 */
package com.ixvavia.lotusapp.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.DemoDashboard
import com.ixvavia.lotusapp.Dashboard.MainDashboard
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

class LoginActivity : BaseActivity() {

    private lateinit var userephone: EditText
    private lateinit var userpassword: EditText
    private lateinit var btn_login: TextView
    private lateinit var registerTV: TextView
    private lateinit var loadingView: ProgressBar

    /**
     * Two panels shown one at a time: mobileCL holds the phone entry and otpCL the next step, and
     * btnNext and btn_back swap their visibility.
     */
    private lateinit var otpCL:ConstraintLayout
    private lateinit var mobileCL:ConstraintLayout
    private lateinit var btn_back:ImageButton
    /**
     * Null until a getAppKey response reports success; Login treats null as the signal to fetch
     * the key first.
     */
    private var appkey: String? = null
    private lateinit var btnNext:TextView

    private lateinit var showUserPhone:TextView

    private lateinit var phone:ImageView
    private lateinit var whatsapp:ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        userephone = findViewById(R.id.userephone)
        userpassword = findViewById(R.id.userpassword)
        btn_login = findViewById(R.id.btn_login)
        registerTV = findViewById(R.id.registerTV)
        loadingView = findViewById(R.id.loadingView)

        otpCL= findViewById(R.id.otpCL)
        mobileCL= findViewById(R.id.mobileCL)
        btn_back= findViewById(R.id.btn_back)
        btnNext = findViewById(R.id.btnNext)
        showUserPhone= findViewById(R.id.showUserPhone)


        phone= findViewById(R.id.phone)
        whatsapp = findViewById(R.id.whatsapp)


        // Both contact buttons use the same stored value from SharedPrefUtils.getWhatsapp, once as
        // a tel: number for the dialer and once as the phone parameter of the WhatsApp link.
        phone.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }
        whatsapp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone="+SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }

        btnNext.setOnClickListener {
            // Only an empty field is rejected, so a value made of spaces passes. The entered
            // number is copied to showUserPhone so the second panel displays it.
            if(userephone.text.toString().length==0) userephone.error="Enter Phone No" else {
                mobileCL.visibility=View.GONE
                otpCL.visibility=View.VISIBLE
                showUserPhone.text=userephone.text.toString()
            }
        }

        // Only swaps the panels back; the typed phone and password are kept.
        btn_back.setOnClickListener {
            mobileCL.visibility=View.VISIBLE
            otpCL.visibility=View.GONE
        }


        // Requested when the screen is created, so the key is normally in place before the user
        // can submit credentials. Login asks again if it is still missing.
        getAppKey()
        // Checks the phone first, then the password, and marks only the first empty field, so with
        // both empty just the phone shows an error.
        btn_login.setOnClickListener {
            val phoneLength = userephone.text.toString().length
            if (phoneLength == 0) {
                userephone.setError("Enter Phone No")
            } else {
                if (userpassword.text.toString().length == 0) {
                    userpassword.setError("Enter Password")
                } else {
                    Login(userephone.text.toString(), userpassword.text.toString())
                }
            }
        }

        registerTV.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            // finish() drops this screen, so Back from the register screen does not return here.
            finish()
        }

    }

    /**
     * Fetches the app key and runs then only when the response status is success, after the key is
     * stored. On any other outcome it shows a snackbar and then is dropped, so a login queued by
     * Login does not go ahead and no progress bar was shown for it.
     */
    private fun getAppKey(then: () -> Unit = {}) {
        // A new Retrofit client is built for each call. The base URL is the stored server address
        // plus /appapi/api/, and Retrofit needs that trailing slash for relative endpoint paths.
        var retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("id", "YOUR_APP_ID")

        val call = retrofitAPI.getAppKey(jsonObject)
        // The request runs in the background; on Android, Retrofit delivers both callbacks on the
        // main thread, which is why they update views and show snackbars directly.
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val code = response.code()
                if (code == 200) {
                    if (response.body() != null) {

                        try {


                            // string() consumes the whole body, so it can be read only once.
                            var body = response.body()!!.string()
                            val json = JSONObject(body)
                            // Any status other than exactly success shows the server's message. A
                            // missing status or appkey key raises JSONException and ends in the
                            // Catch snackbar.
                            if (json.getString("status")
                                    .equals("success")
                            ) {
                                // The field serves Login on this screen, while the stored copy is
                                // what CheckUserAccount sends.
                                appkey = json.getString("appkey")
                                SharedPrefUtils.setAppKey(
                                    this@LoginActivity,
                                    json.getString("appkey")
                                )
                                then()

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
     * Sends the credentials with the app key. On success it saves the user's id and api key and
     * hands off to CheckUserAccount, leaving the progress bar visible for it.
     */
    fun Login(Userphone: String, Password: String) {
        // The server refuses a login without the app key, so a key that has not arrived is asked
        // for again and the login follows it.
        if (appkey == null) {
            // getAppKey sets appkey before calling back, so this second Login passes the null
            // check instead of fetching again.
            getAppKey { Login(Userphone, Password) }
            return
        }
        loadingView.visibility = View.VISIBLE
        var retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        // This is the key that getAppKey's callback has stored.
        jsonObject.addProperty("appkey", appkey)
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("login", Userphone)
        jsonObject.addProperty("pass", Password)

        val call = retrofitAPI.Login(jsonObject)
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val code = response.code()
                if (code == 200) {
                    if (response.body() != null) {

                        try {
                            var body = response.body()!!.string()
                            val json = JSONObject(body)


                            if (json.getString("status")
                                    .equals("success")
                            ) {
                                val users = JSONObject(json.get("data").toString())
                                // An empty data object becomes a JSONException so it takes the
                                // Catch path, which also hides the progress bar; without it the
                                // loop would not run and the spinner would stay.
                                if (users.length() == 0) throw JSONException("No user in data")

                                // The first entry of "data" holds the user's id and api key
                                for (key in users.keys()) {
                                    val user = JSONObject(users.get(key).toString())
                                    SharedPrefUtils.setUserid(this@LoginActivity, user.get("id").toString())
                                    SharedPrefUtils.setApikey(this@LoginActivity, user.get("apikey").toString())

                                    // Because of the break, CheckUserAccount is called once, and
                                    // further entries in data neither overwrite the saved ids nor
                                    // start a second check.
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }


    /**
     * Verifies the saved account using four values read from SharedPrefUtils, so it depends on
     * getAppKey and Login having stored them. It then routes by the user's demo flag.
     */
    fun CheckUserAccount() {
        var retrofit = Retrofit.Builder()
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
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val code = response.code()
                if (code == 200) {
                    if (response.body() != null) {

                        try {
                            var body = response.body()!!.string()
                            val json = JSONObject(body)


                            if (json.getString("status")
                                    .equals("success")
                            ) {
                                // data must hold the user under key "0" and an appsetting object
                                // with its own "0" entry. If either is absent, get throws
                                // JSONException and the Catch branch runs.
                                val data = JSONObject(json.get("data").toString())

                                val user = JSONObject(data.get("0").toString())

                                val jsonsetting = JSONObject(data.get("appsetting").toString())
                                JSONObject(jsonsetting.get("0").toString())

                                loadingView.visibility = View.GONE

                                // Only the exact string "1" opens DemoDashboard; "0" or any other
                                // value opens MainDashboard. Either way finish() removes the login
                                // screen from the back stack.
                                if (user.getString("user_demo") == "1") {
                                    val intent =
                                        Intent(this@LoginActivity, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent =
                                        Intent(this@LoginActivity, MainDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }


                            } else {
                                // A non-success status here shows a fixed message rather than the
                                // server's one.
                                showSnackBarRed("User not Register")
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }


}
