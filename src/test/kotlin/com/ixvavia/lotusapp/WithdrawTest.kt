/*
 * Tests Withdraw_Cash: its terms and closed-window dialogs, the sheets that save UPI, phone and
 * bank details, the payment method picker, and placing a withdrawal. withdraw() logs in once per
 * test and reopens Withdraw_Cash from the same wallet on each call, so a reopened screen shows
 * what earlier steps saved. sheet() taps an entry and takes the newest dialog, fill() and save()
 * type into and submit it, and addUpi() chains them to save a UPI ID. Outcomes are read from field
 * errors, toasts, snackbars and the user record that stub stores.
 */
package com.ixvavia.lotusapp

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixvavia.lotusapp.Wallet.Withdraw_Cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WithdrawTest : AppRun() {
    /**
     * Set by the first withdraw() call in a test. JUnit builds a new instance for each test
     * method, so each test logs in only once.
     */
    private lateinit var wallet: Activity

    /** Withdraw_Cash opened from the wallet, once its account and payment details have arrived. */
    private fun withdraw(): Withdraw_Cash {
        if (!::wallet.isInitialized) {
            val dash = login()
            click(dash, R.id.wallet)
            wallet = next(dash)
        }
        click(wallet, R.id.withdraw_cash)
        val withdraw = next(wallet) as Withdraw_Cash
        waitFor("the account") { text(withdraw, R.id.walletbalance).isNotEmpty() && text(withdraw, R.id.tvUPIStatus) != "" }
        return withdraw
    }

    private fun sheet(withdraw: Activity, entry: Int): Dialog {
        click(withdraw, entry)
        // The tapped entry opens its sheet as the newest dialog.
        return ShadowDialog.getLatestDialog()
    }

    private fun fill(dialog: Dialog, vararg fields: Pair<Int, String>) {
        for ((id, value) in fields) dialog.findViewById<EditText>(id).setText(value)
    }

    private fun save(dialog: Dialog, id: Int) {
        dialog.findViewById<TextView>(id).performClick()
        // Runs queued work so that the outcome of the click is visible to the checks that follow.
        idle()
    }

    private fun addUpi(withdraw: Activity) {
        val sheet = sheet(withdraw, R.id.clUPI)
        fill(sheet, R.id.upiid to "ravi@upi")
        save(sheet, R.id.saveupiid)
        waitSnackbar(withdraw, "Payment details updated")
    }

    @Test
    fun openingShowsTheTermsAndTheBalance() {
        val withdraw = withdraw()
        // Opening the screen shows a terms dialog with an agree button, and agreeing dismisses it.
        val terms = ShadowDialog.getLatestDialog()
        assertTrue(terms.isShowing && terms.findViewById<TextView>(R.id.btnAgree) != null)
        assertEquals("₹ 1000", text(withdraw, R.id.walletbalance))
        // The minimum withdrawal of 500 is shown along with the balance.
        assertEquals("Minimum Withdrawal Amount\n500 Rs", text(withdraw, R.id.textView56))
        terms.findViewById<TextView>(R.id.btnAgree).performClick()
        assertFalse(terms.isShowing)
    }

    @Test
    fun outsideTheWindowTheClosedDialogEndsTheScreen() {
        // With the window starting at 23:59:59, the screen opens outside it and shows the closed
        // dialog, whose OK button ends the screen.
        stub.settings.addProperty("withdraw_opentime", "23:59:59")
        withdraw().finish()
        val early = withdraw()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnOk).performClick()
        assertTrue(early.isFinishing)
        // With this setting the window is closed as well, and the dialog's warning text is checked
        // exactly.
        stub.settings.addProperty("withdraw_opentime", "00:00:00")
        stub.settings.addProperty("withdraw_closetime", "00:00:01")
        withdraw().finish()
        val withdraw = withdraw()
        val closed = ShadowDialog.getLatestDialog()
        assertEquals("12:00 AM to 11:59 PM", closed.findViewById<TextView>(R.id.withdrawtimewarning).text.toString())
        closed.findViewById<TextView>(R.id.btnOk).performClick()
        assertTrue(withdraw.isFinishing)
        val again = withdraw()
        // Pressing back on the closed dialog also ends the screen.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
    }

    @Test
    fun upiPhoneAndBankDetailsAreCheckedSavedAndShownAsAdded() {
        var withdraw = withdraw()
        // A new account has none of the three payment methods.
        assertEquals(listOf("Not Added", "Not Added", "Not Added"), listOf(R.id.tvUPIStatus, R.id.tvPhonePeStatus, R.id.tvBankStatus).map { text(withdraw, it) })
        val upi = sheet(withdraw, R.id.clUPI)
        save(upi, R.id.saveupiid)
        // An empty UPI ID is flagged on the sheet's field.
        assertEquals("Enter UPI ID", upi.findViewById<EditText>(R.id.upiid).error)
        addUpi(withdraw)

        val phone = sheet(withdraw, R.id.clPhonePe)
        val apps = phone.findViewById<Spinner>(R.id.paymenttype)
        // The phone sheet's spinner lists three app types in this order, and position 1 is picked
        // below.
        assertEquals(listOf("googlepay", "phonepe", "paytm"), (0 until apps.count).map { apps.getItemAtPosition(it) })
        save(phone, R.id.savephonenumber)
        assertEquals("Enter Phone", phone.findViewById<EditText>(R.id.phonenumber).error)
        apps.setSelection(1)
        fill(phone, R.id.phonenumber to "9876543210")
        save(phone, R.id.savephonenumber)
        // The saved phone details are checked in stub's record, where the app type is stored as
        // phone_apptype.
        waitFor("the phone details") { stub.user("9876543210").payment["phone_apptype"] == "phonepe" }

        val bank = sheet(withdraw, R.id.clBank)
        val checks = listOf(R.id.accountnumber to "Enter Account Number", R.id.confirmaccountnumber to "Confirm Account Number",
            R.id.accountname to "Enter Account Holder Number", R.id.accountifsccode to "Enter IFSC Code", R.id.bankname to "Enter Bank Name")
        // Each save flags the first empty bank field. Filling it with 12345 moves the error to the
        // next one, so after the loop all five fields hold 12345.
        for ((field, message) in checks) {
            save(bank, R.id.savebankdetails)
            assertEquals(message, bank.findViewById<EditText>(field).error)
            fill(bank, field to "12345")
        }
        // Changing only the confirmation makes the two account numbers differ, which shows a toast
        // rather than a field error.
        fill(bank, R.id.confirmaccountnumber to "99999")
        save(bank, R.id.savebankdetails)
        assertEquals("Account Number Not matching", ShadowToast.getTextOfLatestToast())
        fill(bank, R.id.confirmaccountnumber to "12345")
        save(bank, R.id.savebankdetails)
        waitSnackbar(withdraw, "Bank Details Updated Successfully")

        withdraw = withdraw()
        // Reopening reads the saved details back, so all three badges read Added.
        waitFor("the badges") { listOf(R.id.tvUPIStatus, R.id.tvPhonePeStatus, R.id.tvBankStatus).all { text(withdraw, it) == "Added" } }
    }

    @Test
    fun methodPickerListsOnlyAddedMethods() {
        var withdraw = withdraw()
        click(withdraw, R.id.selectPaymentMethod)
        // With no method saved, the picker does not open and a toast asks for one.
        assertEquals("Please add a payment method first", ShadowToast.getTextOfLatestToast())
        addUpi(withdraw)
        withdraw = withdraw()
        click(withdraw, R.id.selectPaymentMethod)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // After saving only UPI, the picker lists exactly that one method.
        assertEquals(1, picker.listView.adapter.count)
        assertEquals("UPI", picker.listView.adapter.getItem(0))
    }

    @Test
    fun submitRefusesEmptyAmountNoMethodAndAMethodNotAdded() {
        val withdraw = withdraw()
        click(withdraw, R.id.submitbtn)
        // The amount is checked first, then whether a method is chosen, then whether the chosen
        // method has details saved.
        assertEquals("Enter Amount", error(withdraw, R.id.withdrawamount))
        type(withdraw, R.id.withdrawamount, "600")
        click(withdraw, R.id.submitbtn)
        waitSnackbar(withdraw, "Please select a payment method")
        // UPI is typed straight into the method field without a saved UPI ID, so the submit is
        // refused.
        type(withdraw, R.id.selectPaymentMethod, "UPI")
        click(withdraw, R.id.submitbtn)
        waitSnackbar(withdraw, "Please add UPI ID first")
    }

    @Test
    fun withdrawalIsPlacedAndListed() {
        addUpi(withdraw())
        // Reopened so that the saved UPI ID is loaded.
        var withdraw = withdraw()
        click(withdraw, R.id.selectPaymentMethod)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Picking item 0, the only method, fills in the method field.
        idle()
        assertEquals("UPI", text(withdraw, R.id.selectPaymentMethod))
        type(withdraw, R.id.withdrawamount, "600")
        click(withdraw, R.id.submitbtn)
        // The message carries a request id after WD, so only its start is matched.
        waitFor("the server's message") { snackbars(withdraw).any { it.startsWith("Withdrawal request placed WD") } }
        withdraw = withdraw()
        // 600 out of 1000 leaves 400, and the new request heads the withdrawal list.
        assertEquals("₹ 400", text(withdraw, R.id.walletbalance))
        assertTrue(rowTexts(withdraw.findViewById<RecyclerView>(R.id.withdrawrv), 0).startsWith("600 Points | #WD"))
    }
}
