/*
 * Tests MainBazar, the game screen opened from a dashboard market, and AddMarketBid, where a
 * number and points are bid. bazar() logs in and opens the screen for a market. bid() always uses
 * the single-digit card and submits the given number and points. Balance changes are checked both
 * on screen, after returning to MainBazar, and directly in stub's user record.
 */
package com.ixvavia.lotusapp

import android.app.Activity
import android.widget.TextView
import com.ixvavia.lotusapp.Game.AddMarketBid
import com.ixvavia.lotusapp.Game.MainBazar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainBazarTest : AppRun() {
    /** MainBazar for the dashboard's market at [pos], once its balance has arrived. */
    private fun bazar(pos: Int = 0): MainBazar {
        val dash = login()
        row(dash.findViewById(R.id.dashrv), pos).performClick()
        val bazar = next(dash) as MainBazar
        waitFor("the balance") { text(bazar, R.id.wallet_amount).isNotEmpty() }
        return bazar
    }

    private fun bid(bazar: Activity, number: String, points: String): Activity {
        click(bazar, R.id.single_digit)
        val bid = next(bazar)
        type(bid, R.id.bidnumber, number)
        type(bid, R.id.bidpoints, points)
        click(bid, R.id.submitbtn)
        return bid
    }

    @Test
    fun showsTheBalanceAndEveryCardOpensAddMarketBid() {
        val bazar = bazar()
        assertEquals("1000", text(bazar, R.id.wallet_amount))
        assertEquals("MORNING BAZAR", text(bazar, R.id.gamename))
        // Each card maps to the Tag extra it must pass to AddMarketBid, and the bid screen must
        // show the passed Title extra as its title.
        val cards = mapOf(
            R.id.single_digit to "singledigit", R.id.jodi_digit to "jodidigit", R.id.single_pana to "singlepana",
            R.id.double_pana to "doublepana", R.id.triple_pana to "triplepana", R.id.sangam_half to "halfsangam",
            R.id.sangam_full to "fullsangam", R.id.spmotor to "spmotor", R.id.dpmotor to "dpmotor",
            R.id.tpmotor to "tpmotor", R.id.sptpdpmotor to "spdptp"
        )
        for ((card, tag) in cards) {
            click(bazar, card)
            val bid = next(bazar)
            assertTrue(bid is AddMarketBid)
            assertEquals(tag, bid.intent.getStringExtra("Tag"))
            assertEquals("MORNING BAZAR", text(bid, R.id.gamename))
            assertEquals(bid.intent.getStringExtra("Title"), bid.findViewById<TextView>(R.id.bidtitle).text.toString())
        }
    }

    @Test
    fun jodiAndSangamsCloseOnceTheOpenTimeHasPassed() {
        // Row 1 is a market whose open time has passed. Jodi and both sangams start nothing there,
        // while single digit still opens.
        val bazar = bazar(1)
        for (card in listOf(R.id.jodi_digit, R.id.sangam_half, R.id.sangam_full)) {
            click(bazar, card)
            assertNull(shadowOf(bazar).nextStartedActivity)
        }
        // All three refusals show the same snackbar, and distinct() collapses them into one entry.
        assertEquals(listOf("Bid can't be place!!"), snackbars(bazar).distinct())
        click(bazar, R.id.single_digit)
        assertTrue(next(bazar) is AddMarketBid)
    }

    @Test
    fun bidWithinTheBalanceLowersIt() {
        val bazar = bazar()
        // 200 of the 1000 points are bid, which should leave 800.
        val bid = bid(bazar, "5", "200")
        waitSnackbar(bid, "Bid placed on 5 for 200 points")
        // comeBack brings MainBazar back to the front, and the test then waits for the shown
        // balance to become 800.
        comeBack(bazar)
        waitFor("the new balance") { text(bazar, R.id.wallet_amount) == "800" }
    }

    @Test
    fun bidAboveTheBalanceIsRefused() {
        val bazar = bazar()
        val bid = bid(bazar, "5", "1001")
        waitSnackbar(bid, "Insufficient wallet balance")
        // 1001 is one point over the balance, and stub's record still holds 1000, so nothing was
        // deducted.
        assertEquals(1000, stub.user("9876543210").balance)
    }

    @Test
    fun emptyNumberOrPointsAreRefusedOnTheField() {
        val bid = bid(bazar(), "", "")
        // The number is checked before the points.
        assertEquals("Enter Number", error(bid, R.id.bidnumber))
        type(bid, R.id.bidnumber, "5")
        click(bid, R.id.submitbtn)
        assertEquals("Enter Points", error(bid, R.id.bidpoints))
    }
}
