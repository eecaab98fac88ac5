/*
 * Tests the wallet screen, adding cash through a UPI app, and the wallet history. wallet() opens
 * the wallet from the dashboard and waits for its balance, and addCash() submits an amount on
 * Add_Cash. pay() plays out both answers a UPI payment returns to the app: the chooser's report of
 * which app was picked, and that app's result. Deposits and bids are checked against stub's user
 * record as well as on screen.
 */
package com.ixvavia.lotusapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.Wallet.Add_Cash
import com.ixvavia.lotusapp.Wallet.UpiReceiver
import com.ixvavia.lotusapp.Wallet.Wallet
import com.ixvavia.lotusapp.Wallet.Wallet_History
import com.ixvavia.lotusapp.Wallet.Withdraw_Cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WalletTest : AppRun() {
    private fun wallet(): Wallet {
        val dash = login()
        click(dash, R.id.wallet)
        val wallet = next(dash) as Wallet
        waitFor("the balance") { text(wallet, R.id.walletbalance).isNotEmpty() }
        return wallet
    }

    private fun addCash(wallet: Activity, amount: String): Add_Cash {
        click(wallet, R.id.addcashbtn)
        val add = next(wallet) as Add_Cash
        type(add, R.id.amount, amount)
        click(add, R.id.addbtn)
        return add
    }

    /** The user picks [app] in the chooser and the UPI app answers [status]. */
    private fun pay(add: Add_Cash, app: String, status: String) {
        // Add_Cash starts a chooser for a result, and the UPI request it wraps travels in
        // EXTRA_INTENT.
        val chooser = shadowOf(add).nextStartedActivityForResult.intent
        val upi = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sending the chooser's result IntentSender with EXTRA_CHOSEN_COMPONENT reports which app
        // was picked. The class name after the package is made up for the test.
        chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
            .sendIntent(add, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(app, "$app.Pay")), null, null)
        idle()
        // The reply echoes the request's tr value as txnRef so that it refers to the payment the
        // app asked for. Only Status differs between the success and failure tests.
        val response = "txnId=1&responseCode=00&Status=$status&txnRef=" + upi.data!!.getQueryParameter("tr")
        // The reply is delivered as the result of the chooser request, which is how Add_Cash
        // receives the payment app's answer.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("response", response))
        idle()
    }

    @Test
    fun walletShowsTheBalanceStoresTheLimitsAndOpensItsScreens() {
        val wallet = wallet()
        assertEquals("1000", text(wallet, R.id.walletbalance))
        // Opening the wallet stores the deposit limits, 100 and 50000, which Add_Cash enforces
        // below.
        assertEquals("100", SharedPrefUtils.getMinDeposite(wallet))
        assertEquals("50000", SharedPrefUtils.getMaxDeposite(wallet))
        for ((entry, screen) in listOf(R.id.add_cash to Add_Cash::class.java, R.id.wallet_history to Wallet_History::class.java,
                R.id.withdraw_cash to Withdraw_Cash::class.java)) {
            click(wallet, entry)
            // Each entry starts its own screen, and only the component class name is compared.
            assertEquals(screen.name, shadowOf(wallet).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun addCashRefusesEmptyTooSmallAndTooLargeAmounts() {
        val add = addCash(wallet(), "")
        assertEquals("Enter Amount", error(add, R.id.amount))
        // 99 is one below the 100 minimum and 50001 is one above the 50000 maximum, so neither
        // starts a payment.
        type(add, R.id.amount, "99")
        click(add, R.id.addbtn)
        waitSnackbar(add, "Minimum deposit is 100")
        type(add, R.id.amount, "50001")
        click(add, R.id.addbtn)
        waitSnackbar(add, "Maximum deposit is 50000")
        assertNull(shadowOf(add).nextStartedActivity)
    }

    @Test
    fun validAmountAsksAUpiAppThroughAChooser() {
        val add = addCash(wallet(), "500")
        val chooser = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val upi = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, upi.action)
        val uri: Uri = upi.data!!
        assertEquals("upi://pay", uri.scheme + "://" + uri.host)
        // pa, pn, am and cu are the UPI link's payee address, payee name, amount and currency.
        assertEquals(listOf("lotusapp@upi", "Lotus App", "500", "INR"), listOf("pa", "pn", "am", "cu").map { uri.getQueryParameter(it) })
        // tr carries a reference made for this request, and pay() sends it back in the reply.
        assertTrue(uri.getQueryParameter("tr")!!.isNotEmpty())
    }

    @Test
    fun successfulPaymentCreditsTheWalletAndNotesTheApp() {
        val wallet = wallet()
        val add = addCash(wallet, "500")
        pay(add, "com.example.upi", "SUCCESS")
        // UpiReceiver records the package that was picked in the chooser.
        assertEquals("com.example.upi", UpiReceiver.selectedPackageName)
        waitSnackbar(add, "500 added to your wallet")
        comeBack(wallet)
        // 500 added to 1000 gives 1500 once the wallet is back in front.
        waitFor("the new balance") { text(wallet, R.id.walletbalance) == "1500" }
    }

    @Test
    fun failedPaymentReportsNothing() {
        val add = addCash(wallet(), "500")
        pay(add, "com.example.upi", "FAILURE")
        // A FAILURE status gives exactly one snackbar, and stub's record keeps the balance at
        // 1000.
        assertEquals(listOf("Payment failed or cancelled"), snackbars(add))
        assertEquals(1000, stub.user("9876543210").balance)
    }

    @Test
    fun historyTabsListAllTransactionsAndTheDeposits() {
        val dash = login()
        row(dash.findViewById(R.id.dashrv), 0).performClick()
        val bazar = next(dash)
        click(bazar, R.id.single_digit)
        val bid = next(bazar)
        type(bid, R.id.bidnumber, "5")
        type(bid, R.id.bidpoints, "200")
        click(bid, R.id.submitbtn)
        // A 200-point bid on MORNING BAZAR gives the history its bid entry.
        waitSnackbar(bid, "Bid placed on 5 for 200 points")
        click(dash, R.id.wallet)
        val wallet = next(dash)
        // A 300 deposit gives the history its deposit entry.
        pay(addCash(wallet, "300"), "com.example.upi", "SUCCESS")
        click(wallet, R.id.wallet_history)
        val history = next(wallet)
        val all = history.findViewById<RecyclerView>(R.id.allrv)
        // The first tab lists both entries, with the later deposit above the earlier bid.
        waitFor("both transactions") { all.adapter?.itemCount == 2 }
        assertTrue(rowTexts(all, 0).startsWith("Deposit via com.example.upi | 300 Points (deposit)"))
        assertTrue(rowTexts(all, 1).startsWith("Bid MORNING BAZAR singledigit 5 | 200 Points (bid)"))
        val tabs = history.findViewById<TabLayout>(R.id.tabs)
        // Tab 1 shows deposits only, so its list holds just the 300 deposit.
        tabs.getTabAt(1)!!.select()
        idle()
        // allrv is looked up again after the switch, so the check reads the list the deposits tab
        // is showing.
        waitFor("the deposits tab") { history.findViewById<RecyclerView>(R.id.allrv)?.adapter?.itemCount == 1 }
        assertTrue(rowTexts(history.findViewById(R.id.allrv), 0).startsWith("Deposit via com.example.upi"))
    }

    @Test
    fun leavingAHistoryTabBeforeItsListArrivesIsHarmless() {
        val wallet = wallet()
        // Keeps the list each tab showed before it was left, so the test can later check that each
        // one still got its data.
        val lists = ArrayList<RecyclerView>()
        synchronized(stub) { // the stand-in answers nothing until both tabs have been left once
            click(wallet, R.id.wallet_history)
            val history = next(wallet)
            val tabs = history.findViewById<TabLayout>(R.id.tabs)
            for (tab in listOf(1, 0)) {
                lists.add(history.findViewById(R.id.allrv))
                tabs.getTabAt(tab)!!.select()
                idle()
            }
        }
        // Every list that was left before its response arrived must still end up with an adapter.
        waitFor("the lists of the tabs left") { lists.all { it.adapter != null } }
    }
}
