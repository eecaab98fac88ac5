/*
 * Drives the logged-in dashboard under Robolectric. Each test logs in, then reads or taps rows of
 * the market list dashrv and checks what the app starts, stores or shows. The expected row strings
 * list a row's texts in order, separated by " | ". A running market opens MainBazar and a closed
 * one only vibrates. The chart icon opens a page that stub serves, and the demo account sees rows
 * in a different layout.
 */
package com.ixvavia.lotusapp

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import androidx.recyclerview.widget.RecyclerView
import com.ixvavia.lotusapp.Game.MainBazar
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.Wallet.Wallet
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DashboardTest : AppRun() {
    @Test
    fun marketsShowOpenAndClosed() {
        val dash = login()
        val rv = dash.findViewById<RecyclerView>(R.id.dashrv)
        // Row 0 is a running market, so its row lists both the bid open time and the bid close
        // time.
        assertEquals("MORNING BAZAR | 123-64-789 | Market is Running | BIDS OPEN\n11:59 PM | BIDS CLOSE\n11:59 PM", rowTexts(rv, 0))
        assertTrue(rowTexts(rv, 2).startsWith("NIGHT BAZAR | 345-21-579 | Market Close Today"))
    }

    @Test
    fun openMarketStartsMainBazarAndStoresItsOpenTime() {
        val dash = login()
        row(dash.findViewById(R.id.dashrv), 0).performClick()
        val bazar = next(dash)
        assertTrue(bazar is MainBazar)
        assertEquals("MORNING BAZAR", bazar.intent.getStringExtra("GameName"))
        // Tapping the row also saves that market's open time, and the new activity can read it
        // back through SharedPrefUtils.
        assertEquals("23:59:58", SharedPrefUtils.getOpenTime(bazar))
    }

    @Test
    fun closedMarketVibratesAndStartsNothing() {
        val dash = login()
        row(dash.findViewById(R.id.dashrv), 2).performClick()
        // Lets queued work run before the test checks that nothing was started.
        idle()
        assertNull(shadowOf(dash).nextStartedActivity)
        // A closed row answers only with a 500 ms vibration, read from the shadow Vibrator.
        assertEquals(500L, shadowOf(dash.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
    }

    @Test
    fun chartIconOpensTheMarketsChart() {
        val dash = login()
        row(dash.findViewById(R.id.dashrv), 1).findViewById<android.view.View>(R.id.imgchart).performClick()
        val chart = shadowOf(dash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chart.action)
        // The market name is URL-encoded into the path, so its space becomes %20, and the link
        // points at stub's own server.
        assertEquals(stub.baseUrl + "/appapi/chart/DAY%20BAZAR", chart.data.toString())
        // Reads the page over HTTP from stub, so the chart's content is checked as well as the
        // link.
        val page = URL(chart.data.toString()).readText()
        assertTrue(page.contains("110-27-340") && page.contains("580-35-249"))
    }

    @Test
    fun walletEntryOpensTheWallet() {
        val dash = login()
        click(dash, R.id.wallet)
        assertTrue(next(dash) is Wallet)
    }

    @Test
    fun demoUserSeesTheMarketsAndATapShowsItsResult() {
        // The demo account lands on a dashboard whose rows show Open and Close times rather than
        // bid times.
        val demo = login("9000000001", "demo123")
        val rv = demo.findViewById<RecyclerView>(R.id.dashrv)
        assertEquals("MORNING BAZAR | 123-64-789 | Market Open | Open 23:59:58 | Close 23:59:59", rowTexts(rv, 0))
        assertTrue(rowTexts(rv, 2).contains("Market Close"))
        row(rv, 2).performClick()
        // For the demo account, tapping a closed row shows the market's name and result in a
        // snackbar.
        waitSnackbar(demo, "NIGHT BAZAR 345-21-579")
    }
}
