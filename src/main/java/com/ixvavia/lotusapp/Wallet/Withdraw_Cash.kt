/*
 * Lets a user withdraw wallet cash to a bank account, a UPI ID or a phone payment app, and shows
 * their past withdrawals. onCreate binds the views and shows a terms popup. It then shows a
 * blocking closed popup when the clock is outside the withdrawal window saved in SharedPrefUtils,
 * and loads the withdrawal list; onStart refreshes account settings and saved payment details from
 * the server. Payment details are kept twice: SharedPrefUtils prefills the three bottom sheets,
 * while the status badges, set only from the payment-details response, decide which methods can be
 * picked and submitted. Submit stores a withdrawal type in SharedPrefUtils first, because
 * WithdrawPayment reads that type back as the request target. Each network call builds its own
 * Retrofit client and reports errors through red snackbars.
 */
package com.ixvavia.lotusapp.Wallet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.ixvavia.lotusapp.Dashboard.DemoDashboard
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.BaseActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.Wallet.Adapter.WithdrawalListAdapter
import com.ixvavia.lotusapp.Wallet.Model.WithdrawalListModel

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

/**
 * The three status TextViews serve as the record of which payout methods exist, and the payment
 * method field holds the choice the submit handler reads.
 */
class Withdraw_Cash : BaseActivity(){

    private lateinit var walletbalance:TextView
    private lateinit var backbtn:ImageView
    private lateinit var submitbtn: TextView
    private lateinit var withdrawamount:EditText
    private lateinit var withdrawrv:RecyclerView
    /**
     * Filled only by getWithdrawalListData, which clears and rebuilds it on each successful
     * response before handing it to a new adapter.
     */
    private lateinit var withdrawallist:ArrayList<WithdrawalListModel>
    private lateinit var withdrawalListAdapter: WithdrawalListAdapter
    private lateinit var withdrawheadertxt: TextView
    /**
     * The three sheets are recreated on every tap of their row, so each opening prefills from the
     * values currently in SharedPrefUtils.
     */
    private lateinit var bottomsheet_addphonenumber: BottomSheetDialog
    private lateinit var bottomsheet_addupi: BottomSheetDialog
    private lateinit var bottomsheet_addbankdetails: BottomSheetDialog
    /**
     * Bound to the view id textView56; CheckUserAccount writes the minimum withdrawal text into
     * it.
     */
    private lateinit var minwithdrawal: TextView
    /**
     * Holds one of Bank Transfer, PhonePe or UPI, set only by the selection dialog; the submit
     * handler matches on this exact text.
     */
    private lateinit var selectPaymentMethod: EditText
    private lateinit var clBank : ConstraintLayout
    /**
     * After updateUIStatus runs, each status view reads either Added or Not Added, and both the
     * selection dialog and submit compare against the literal Added.
     */
    private lateinit var tvBankStatus : TextView
    private lateinit var clPhonePe : ConstraintLayout
    private lateinit var tvPhonePeStatus : TextView
    private lateinit var clUPI : ConstraintLayout
    private lateinit var tvUPIStatus : TextView
    private var selectedMethodType: String = ""

    /**
     * Shown by showClosedDialog. They are set only when the CheckUserAccount response arrives,
     * which then writes them into the closed dialog if it is showing.
     */
    private var opentimelable:String? = null
    private var closetimelable:String? = null
    /**
     * Lets a CheckUserAccount response rewrite the time label of a closed dialog already on
     * screen; stays null when no closed dialog was created.
     */
    private var closedDialog: Dialog? = null

    /**
     * Spinner entries for the phone sheet; their order fixes the indices 0, 1 and 2 used to
     * restore the saved app type, and the chosen string is sent as the PaymentUpdate type.
     */
    var payment = arrayOf("googlepay", "phonepe", "paytm")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_cash)

        walletbalance = findViewById(R.id.walletbalance)
        backbtn = findViewById(R.id.backbtn)
        submitbtn = findViewById(R.id.submitbtn)
        withdrawamount = findViewById(R.id.withdrawamount)
        withdrawrv = findViewById(R.id.withdrawrv)
        withdrawallist = ArrayList()
        withdrawheadertxt=findViewById(R.id.withdrawheadertxt)
        minwithdrawal=findViewById(R.id.textView56)
        selectPaymentMethod = findViewById(R.id.selectPaymentMethod)
        clBank = findViewById(R.id.clBank)
        tvBankStatus = findViewById(R.id.tvBankStatus)
        clPhonePe = findViewById(R.id.clPhonePe)
        tvPhonePeStatus = findViewById(R.id.tvPhonePeStatus)
        clUPI = findViewById(R.id.clUPI)
        tvUPIStatus = findViewById(R.id.tvUPIStatus)
        // Not focusable, so a tap never brings up the keyboard; the click listener opens the
        // picker instead, which is the only way the field gets text.
        selectPaymentMethod.isFocusable = false
        selectPaymentMethod.isClickable = true
        selectPaymentMethod.setOnClickListener {
            showPaymentSelectionDialog()
        }

        // Each row opens the sheet for its method; saving there updates SharedPrefUtils and the
        // server, but not the badge in the row.
        clBank.setOnClickListener {
             bottomsheet_addbankdetails()
        }
        clUPI.setOnClickListener {
             bottomsheet_addupi()
        }
        clPhonePe.setOnClickListener {
             bottomsheet_addphonenumber()
        }

        // Formats now as a time of day only and parses it back with the same pattern as the stored
        // times. All three Dates then fall on the same base day, so comparing their millis
        // compares clock times alone.
        val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val sdf = SimpleDateFormat("HH:mm:ss")
        val currenttime = sdf.parse(currentTime)
        // These are the times saved by CheckUserAccount on an earlier visit; onStart, which
        // refreshes them, runs only after onCreate.
        val open = sdf.parse(SharedPrefUtils.getWithdrawOpenTime(this))
        val close = sdf.parse(SharedPrefUtils.getWithdrawCloseTime(this))

        // Shown on every creation of the screen, before the closed check, whether or not
        // withdrawals are open.
        showTermsDialog()

        // The window is inclusive. With open 09:00:00 and close 21:00:00, a time of 21:00:00
        // passes both checks, 21:00:01 is greater than close and shows the closed dialog, and
        // 08:59:59 shows it through the first branch.
        if(currenttime.time < open.time)
        {
            showClosedDialog()
        }else if(currenttime.time > close.time)
        {
            showClosedDialog()
        }
        backbtn.setOnClickListener {
            finish()
        }
        // The only local check on the amount is that it is not empty.
        submitbtn.setOnClickListener {
            // Captured as text before the field is cleared below, so clearing it after
            // WithdrawPayment does not change the request already built.
            val amount = withdrawamount.text.toString()
            val selectedMethod = selectPaymentMethod.text.toString()

            if (amount.isEmpty()) {
                withdrawamount.error = "Enter Amount"
                withdrawamount.requestFocus()
                return@setOnClickListener
            }

            // Submission-time validation based on selected method
            when (selectedMethod) {
                "UPI" -> {
                    // The type has to be stored before WithdrawPayment runs, because that method
                    // reads it as target while it builds the request body.
                    if (tvUPIStatus.text.toString() == "Added") {
                        SharedPrefUtils.setPhoneWithdrtype(this, "upi")
                        WithdrawPayment(amount)
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")
                    } else {
                        showSnackBarRed("Please add UPI ID first")
                    }
                }
                "PhonePe" -> {
                    // Stores phonepe even if the phone sheet saved googlepay or paytm from its
                    // spinner, so this choice always sends phonepe as the target.
                    if (tvPhonePeStatus.text.toString() == "Added") {
                        SharedPrefUtils.setPhoneWithdrtype(this, "phonepe")
                        WithdrawPayment(amount)
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")
                    } else {
                        showSnackBarRed("Please add PhonePe number first")
                    }
                }
                "Bank Transfer" -> {
                    // Same order as the other branches: store the type, send the request, hide the
                    // keyboard, then clear the amount.
                    if (tvBankStatus.text.toString() == "Added") {
                        SharedPrefUtils.setPhoneWithdrtype(this, "bank")
                        WithdrawPayment(amount)
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")
                    } else {
                        showSnackBarRed("Please add Bank Details first")
                    }
                }
                else -> {
                    // Reached when the picker was never used and the field is still empty.
                    showSnackBarRed("Please select a payment method")
                }
            }
        }
            // Loaded once per creation, unlike the account and payment details, which reload in
            // onStart.
            getWithdrawalListData()

        }

    /**
     * Builds an untitled dialog from layout_terms_popup at full width, with a transparent window
     * so the layout draws its own background. Agree only dismisses it, and nothing records that
     * the user agreed.
     */
    private fun showTermsDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_terms_popup)
        
        dialog.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val btnAgree = dialog.findViewById<TextView>(R.id.btnAgree)
        btnAgree.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Blocks the screen while withdrawals are closed: it cannot be cancelled, and both the back
     * key and OK dismiss it and finish the activity. The label uses opentimelable and
     * closetimelable as they are at this moment.
     */
    private fun showClosedDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_withdrawal_closed)
        
        dialog.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val timeWarning = dialog.findViewById<TextView>(R.id.withdrawtimewarning)
        // A string template prints a null label as the text null; the CheckUserAccount response
        // rewrites this label once the real values arrive.
        timeWarning!!.text = "${opentimelable} to ${closetimelable}"
        // Stored so the response handler in CheckUserAccount can find this dialog's label later.
        closedDialog = dialog
        // setCancelable(false) stops back from cancelling the dialog, so the key listener below
        // handles back itself.
        dialog.setCancelable(false)
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event?.action == android.view.KeyEvent.ACTION_UP) {
                dialog.dismiss()
                finish() // Close the withdrawal activity if back is pressed
                true
            } else {
                false
            }
        }

        dialog.findViewById<TextView>(R.id.btnOk)?.setOnClickListener {
            dialog.dismiss()
            finish() // Close the withdrawal activity
        }
        dialog.show()
    }
    /**
     * Turns a payout status into a badge: Added in green when isAdded is true and the text is
     * neither empty nor the literal null, otherwise Not Added in red. For example, an account
     * number of 12345 gives Added, while a JSON null, which arrives here as the text null, gives
     * Not Added.
     */
    private fun updateUIStatus(statusView: TextView, isAdded: Boolean, addedText: String, defaultText: String) {
        if (isAdded && addedText.isNotEmpty() && addedText != "null") {
            statusView.text = "Added"
            statusView.setBackgroundResource(R.drawable.bg_badge_green)
            statusView.setTextColor(ContextCompat.getColor(this, R.color.darkgreen))
        } else {
            statusView.text = "Not Added"
            statusView.setBackgroundResource(R.drawable.bg_badge_red)
            statusView.setTextColor(ContextCompat.getColor(this, R.color.red_action))
        }
    }

    /**
     * Offers only the methods whose badge reads Added, in the order Bank Transfer, PhonePe, UPI;
     * with none added it shows a toast and returns without a dialog.
     */
    private fun showPaymentSelectionDialog() {
        val paymentOptions = mutableListOf<String>()
        
        // Add only payment methods that have been added (Status is "Added")
        if (tvBankStatus.text == "Added") {
            paymentOptions.add("Bank Transfer")
        }
        if (tvPhonePeStatus.text == "Added") {
            paymentOptions.add("PhonePe")
        }
        if (tvUPIStatus.text == "Added") {
            paymentOptions.add("UPI")
        }

        if (paymentOptions.isEmpty()) {
            Toast.makeText(this, "Please add a payment method first", Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select Payment Method")
        // which is an index into paymentOptions: with bank and UPI added the list is Bank
        // Transfer, UPI, so which 1 selects UPI.
        builder.setItems(paymentOptions.toTypedArray()) { _, which ->
            val selected = paymentOptions[which]
            selectPaymentMethod.setText(selected)
            
            // Map the selection to its withdrawal type
            selectedMethodType = when(selected) {
                "Bank Transfer" -> "bank"
                "UPI" -> "upi"
                else -> SharedPrefUtils.getPhoneWithdrtype(this) // PhonePe/GPay
            }
        }
        builder.show()
    }
    /**
     * Saving requires a non-empty ID. The ID is stored locally first, then sent with type upi
     * through PaymentUpdate, and the sheet closes without waiting for the reply. The UPI badge
     * changes only when getPaymentDetails runs again in onStart.
     */
    private fun bottomsheet_addupi(){
        bottomsheet_addupi=BottomSheetDialog(this)
        bottomsheet_addupi.setContentView(R.layout.bottomsheet_addupi)
        var upiid=bottomsheet_addupi.findViewById<EditText>(R.id.upiid)
        var saveupiid=bottomsheet_addupi.findViewById<TextView>(R.id.saveupiid)
        var closebt=bottomsheet_addupi.findViewById<ImageView>(R.id.closebt)
        closebt?.setOnClickListener {
            bottomsheet_addupi.dismiss()
        }
        // Prefilled from SharedPrefUtils, which getPaymentDetails overwrites with server values on
        // each successful response.
        upiid?.setText(SharedPrefUtils.getUpiId(this))
        saveupiid!!.setOnClickListener {
            if(upiid!!.text.toString().isEmpty()){
                upiid.error="Enter UPI ID"
            }
            else{
                SharedPrefUtils.setUpiId(this,upiid.text.toString())
                PaymentUpdate("upi",upiid.text.toString())
                bottomsheet_addupi.dismiss()
            }
        }
        bottomsheet_addupi.show()
    }

    /**
     * Collects a phone number and the payment app it belongs to, then saves both locally and sends
     * them to the server through PaymentUpdate.
     */
    private fun bottomsheet_addphonenumber(){
        bottomsheet_addphonenumber=BottomSheetDialog(this)
        bottomsheet_addphonenumber.setContentView(R.layout.bottomsheet_addphonenumber)

        var phonenumber=bottomsheet_addphonenumber.findViewById<EditText>(R.id.phonenumber)
        var savephonenumber=bottomsheet_addphonenumber.findViewById<TextView>(R.id.savephonenumber)
        var paymenttype=bottomsheet_addphonenumber.findViewById<Spinner>(R.id.paymenttype)
        var paymenttypehint=bottomsheet_addphonenumber.findViewById<TextView>(R.id.paymenttypehint)
        var closebt=bottomsheet_addphonenumber.findViewById<ImageView>(R.id.closebt)
        closebt?.setOnClickListener {
            bottomsheet_addphonenumber.dismiss()
        }
        // Prefills the number saved by this sheet or by getPaymentDetails.
        phonenumber?.setText(SharedPrefUtils.getPhoneWithdraw(this))

        // The listener below does nothing; the spinner's choice is read only from selectedItem
        // when saving.
        lateinit var ad:ArrayAdapter<String>
        ad= ArrayAdapter(this, R.layout.dropdown_item,payment)
        paymenttype!!.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        paymenttype.setAdapter(ad)
        // Restores the saved app type by its index in payment. Any other stored value, such as upi
        // or bank written by the submit handler, leaves the spinner on its first entry.
        if(SharedPrefUtils.getPhoneWithdrtype(this).equals("googlepay"))
        {
            paymenttype.setSelection(0)
        }
        else if(SharedPrefUtils.getPhoneWithdrtype(this).equals("phonepe"))
        {
            paymenttype.setSelection(1)
        }
        else if(SharedPrefUtils.getPhoneWithdrtype(this).equals("paytm"))
        {
            paymenttype.setSelection(2)
        }
        if(paymenttype.equals(""))
        {
            paymenttypehint!!.visibility=View.INVISIBLE
        }
        else
        {
            paymenttypehint!!.visibility= View.VISIBLE
        }
        // On save, the number and the spinner text, for example paytm, are stored locally. That
        // text is then sent as the PaymentUpdate type together with the number.
        savephonenumber!!.setOnClickListener {
            if(phonenumber!!.text.toString().isEmpty()){
                phonenumber.error="Enter Phone"
            }

            else{
                SharedPrefUtils.setPhoneWithdraw(this,phonenumber.text.toString())
                SharedPrefUtils.setPhoneWithdrtype(this,paymenttype!!.selectedItem.toString())
                PaymentUpdate(paymenttype.selectedItem.toString(),phonenumber.text.toString())

                bottomsheet_addphonenumber.dismiss()
            }
        }

        bottomsheet_addphonenumber.show()
    }

    /**
     * Edits the bank payout details. Both account number fields are prefilled from the same saved
     * value, so saving an unchanged form passes the match check.
     */
    private fun bottomsheet_addbankdetails(){
        bottomsheet_addbankdetails=BottomSheetDialog(this)
        bottomsheet_addbankdetails.setContentView(R.layout.bottomsheet_addbankdetails)
        var accountnumber=bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountnumber)
        var confirmaccountnumber=bottomsheet_addbankdetails.findViewById<EditText>(R.id.confirmaccountnumber)
        var accountname=bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountname)
        var accountifsccode=bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountifsccode)
        var bankname=bottomsheet_addbankdetails.findViewById<EditText>(R.id.bankname)
        var savebankdetails=bottomsheet_addbankdetails.findViewById<TextView>(R.id.savebankdetails)
        var closebt=bottomsheet_addbankdetails.findViewById<ImageView>(R.id.closebt)
        closebt?.setOnClickListener {
            bottomsheet_addbankdetails.dismiss()
        }

        accountnumber?.setText(SharedPrefUtils.getBankAccountNumber(this))
        confirmaccountnumber?.setText(SharedPrefUtils.getBankAccountNumber(this))
        accountname?.setText(SharedPrefUtils.getBankAccountHolderName(this))
        accountifsccode?.setText(SharedPrefUtils.getBankAccountIFSCCode(this))
        bankname?.setText(SharedPrefUtils.getBankAccountName(this))

        // Fields are checked in form order and only the first empty one gets an error; the match
        // check runs only once all five are filled.
        savebankdetails!!.setOnClickListener {
            if(accountnumber!!.text.toString().isEmpty()){
                accountnumber.error="Enter Account Number"
            }
            else if(confirmaccountnumber!!.text.toString().isEmpty()){
                confirmaccountnumber.error="Confirm Account Number"
            }
            else if(accountname!!.text.toString().isEmpty()){
                accountname.error="Enter Account Holder Number"
            }
            else if(accountifsccode!!.text.toString().isEmpty()){
                accountifsccode.error="Enter IFSC Code"
            }
            else if(bankname!!.text.toString().isEmpty()){
                bankname.error="Enter Bank Name"
            }
            else if(accountnumber.text.toString()==confirmaccountnumber.text.toString()){
                SharedPrefUtils.setBankAccountNumber(this,accountnumber.text.toString())
                SharedPrefUtils.setBankAccountHolderName(this,accountname.text.toString())
                SharedPrefUtils.setBankAccountIFSCCode(this,accountifsccode.text.toString())
                SharedPrefUtils.setBankAccountName(this,bankname.text.toString())

                BankUpdate(accountnumber.text.toString(),accountname.text.toString(),accountifsccode.text.toString(),bankname.text.toString())
                bottomsheet_addbankdetails.dismiss()
            }
            else{
                // Both requestFocus calls run, so focus ends on the confirm field.
                accountname.requestFocus()
                confirmaccountnumber.requestFocus()
                Toast.makeText(this,"Account Number Not matching",Toast.LENGTH_SHORT).show()

            }
        }

        bottomsheet_addbankdetails.show()
    }

    /**
     * Fetches the user and app settings, then updates the minimum withdrawal label, the wallet
     * balance and the withdrawal window. Retrofit on Android delivers callbacks on the main
     * thread, which lets the handler update views directly.
     */
    fun CheckUserAccount()
    {
        // The base URL ends in a slash, as Retrofit requires for a base URL that has a path.
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody?>? = retrofitAPI.checkUserAccount(jsonObject)

        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Non-200 codes, a null body, a non-success status, malformed JSON and network
                // failure each get their own red snackbar, the same pattern used by every request
                // below.
                if (response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            // string() consumes the body, so it is read once. data.0 holds the
                            // user and data.appsetting.0 holds the settings. A missing key makes
                            // get or getString throw JSONException, which lands in the catch.
                            val json = JSONObject(response.body()!!.string())
                            if(json.getString("status").equals("success")) {
                                val data = JSONObject(json.get("data").toString())

                                val user = JSONObject(data.get("0").toString())
                                val appsetting = JSONObject(data.get("appsetting").toString())
                                val setting = JSONObject(appsetting.get("0").toString())
                                minwithdrawal.text = "Minimum Withdrawal Amount\n"+setting.getString("min_withdrawal")+" Rs"
                                // Saved for the next onCreate, which compares the clock against
                                // these; the check for this visit has already run.
                                SharedPrefUtils.setWithdrawOpenTime(this@Withdraw_Cash, setting.getString("withdraw_opentime"))
                                SharedPrefUtils.setWithdrawCloseTime(this@Withdraw_Cash,setting.getString("withdraw_closetime"))
                                opentimelable=setting.getString("opentime_label")
                                closetimelable=setting.getString("closetime_label")
                                // The safe calls make this do nothing when no closed dialog was
                                // created.
                                closedDialog?.findViewById<TextView>(R.id.withdrawtimewarning)?.text = "${opentimelable} to ${closetimelable}"
                                walletbalance.text=resources.getString(R.string.Rs) +" "+ user.getString("walletbalance")
                                // A demo user is sent to DemoDashboard, and this screen finishes.
                                if(user.getString("user_demo")=="1"){
                                    val demoIntent=Intent(this@Withdraw_Cash,DemoDashboard::class.java)
                                    startActivity(demoIntent)
                                    finish()
                                }
                            }
                            else{
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
    /**
     * Sends a withdrawal request. target comes from SharedPrefUtils, so callers must store the
     * withdrawal type first, as the submit handler does, and the amount is sent as the typed text.
     * On success the server's message and data are joined in a green snackbar; the list and
     * balance are not reloaded here.
     */
    fun WithdrawPayment(amount: String)
    {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("target", SharedPrefUtils.getPhoneWithdrtype(this))
        jsonObject.addProperty("amount", amount)
        jsonObject.addProperty("securitypin", "0000")

        val call: Call<ResponseBody?>? = retrofitAPI.walletwithdraw(jsonObject)

        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if(json.getString("status").equals("success")) {
                                showSnackBarGreen(json.getString("message")+" "+json.getString("data"))
                            }
                            else{
                                showSnackBarRed(json.getString("message"))

                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })

    }
    /**
     * Sends a phone-app or UPI payout to the server under the given type, such as upi or
     * googlepay, and shows the server's message in green or red. Callers update SharedPrefUtils
     * before this runs, so after a failed request the local values differ from the server until
     * getPaymentDetails overwrites them.
     */
    fun PaymentUpdate(type:String,number:String)
    {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("type", type)
        jsonObject.addProperty("number", number)

        val call: Call<ResponseBody?>? = retrofitAPI.userpaymentupdate(jsonObject)

        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if(json.getString("status").equals("success")) {
                                showSnackBarGreen(json.getString("message"))
                            }
                            else{
                                showSnackBarRed(json.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
    /**
     * Follows the same request and response handling as PaymentUpdate but with the four bank
     * fields. The body carries no mid, and success shows a fixed message instead of the server's.
     */
    fun BankUpdate(accountnumber:String,accountname:String,ifsccode:String,bankname:String)
    {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("account_number", accountnumber)
        jsonObject.addProperty("account_name", accountname)
        jsonObject.addProperty("ifsc_code", ifsccode)
        jsonObject.addProperty("bank_name", bankname)

        val call: Call<ResponseBody?>? = retrofitAPI.getBankDetailsUpdate(jsonObject)

        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if(json.getString("status").equals("success")) {
                                showSnackBarGreen("Bank Details Updated Successfully")
                            }
                            else{
                                showSnackBarRed(json.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Replaces withdrawallist with the server's list and attaches a new layout manager and adapter
     * on every successful response.
     */
    fun getWithdrawalListData() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(
            ApiPlaceHolder::class.java
        )
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call = retrofitAPI.getWalletList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status").equals("success")) {
                                val mainjsonArray = jsonObject.getJSONArray("data")
                                // Cleared only after the status is success, so an error response
                                // leaves the previous entries in place.
                                withdrawallist.clear()
                                for (j in 0 until mainjsonArray.length()) {
                                    val mainobject = mainjsonArray.getJSONObject(j)
                                    // Each value is joined onto an empty string, so numbers become
                                    // text and a JSON null becomes the text null. A missing key
                                    // makes get throw, which sends the whole load to the Error4
                                    // snackbar.
                                    withdrawallist.add(
                                        WithdrawalListModel(
                                            "" + mainobject["id"],
                                            "" + mainobject["withdrawal_id"],
                                            "" + mainobject["withdraw_amount"],
                                            "" + mainobject["withdraw_status"],
                                            "" + mainobject["payment_note"],
                                            "" + mainobject["withdraw_date"],
                                            "" + mainobject["withdraw_time"]
                                        )
                                    )
                                    if(withdrawallist.size.equals(""))
                                    {
                                        withdrawheadertxt.visibility
                                    }
                                }
                                // The adapter is set only after the loop completes, so a row that
                                // fails to parse leaves the screen without the new list.
                                withdrawrv.layoutManager = LinearLayoutManager(this@Withdraw_Cash)
                                withdrawalListAdapter = WithdrawalListAdapter(withdrawallist)
                                withdrawrv.adapter = withdrawalListAdapter
                            } else {
                                showSnackBarRed("Error")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Error4")
                        }
                    } else {
                        showSnackBarRed("Error3")
                    }
                } else {
                    showSnackBarRed("Error2")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Error1")
            }
        })
    }

    /**
     * Pulls the saved payout details and writes every field into SharedPrefUtils so the sheets
     * prefill with server values, then sets the three badges. It is the only caller of
     * updateUIStatus, so the badges, and with them the selection dialog and submit checks, reflect
     * the last successful response.
     */
    fun getPaymentDetails()
    {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody?>? = retrofitAPI.paymentdetails(jsonObject)

        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if(json.getString("status").equals("success")) {

                                val data = JSONObject(json.getString("data"))
                                // Overwrites whatever type the submit handler stored, for example
                                // upi or bank, with the server's phone app type.
                                SharedPrefUtils.setPhoneWithdrtype(this@Withdraw_Cash,data.getString("phone_apptype"))
                                SharedPrefUtils.setPhoneWithdraw(this@Withdraw_Cash,data.getString("phone"))
                                SharedPrefUtils.setUpiId(this@Withdraw_Cash,data.getString("upi_id"))
                                SharedPrefUtils.setBankAccountNumber(this@Withdraw_Cash,data.getString("account_number"))
                                SharedPrefUtils.setBankAccountHolderName(this@Withdraw_Cash,data.getString("account_name"))
                                SharedPrefUtils.setBankAccountIFSCCode(this@Withdraw_Cash,data.getString("bank_ifsccode"))
                                SharedPrefUtils.setBankAccountName(this@Withdraw_Cash,data.getString("bank_name"))

                                val bankNum = data.getString("account_number")
                                // A value that is empty or the literal null counts as not added;
                                // updateUIStatus then applies the same test again.
                                val isBankAdded = !bankNum.isNullOrEmpty() && bankNum != "null"
                                updateUIStatus(tvBankStatus, isBankAdded, bankNum, "Add your bank account for withdrawals")

                                val upiId = data.getString("upi_id")
                                val isUpiAdded = !upiId.isNullOrEmpty() && upiId != "null"
                                updateUIStatus(tvUPIStatus, isUpiAdded, upiId, "Add your UPI for withdrawals")

                                val phone = data.getString("phone")
                                val type = data.getString("phone_apptype")
                                val isPhoneAdded = !phone.isNullOrEmpty() && phone != "null"
                                // The PhonePe badge depends only on the phone number, whichever
                                // app type is saved with it.
                                updateUIStatus(tvPhonePeStatus, isPhoneAdded, phone, "Add Mobile Number for withdrawals")
                            }
                            else{
                                showSnackBarRed("status error")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
    /**
     * An extension on View so the keyboard can be hidden using that view's window token; passing 0
     * as flags sets no condition on how the keyboard was shown.
     */
    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Runs on every return to the screen, after onCreate on first entry. The two requests are
     * independent, and their responses may arrive in either order.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getPaymentDetails()
    }
}
