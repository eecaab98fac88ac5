/*
 * Covers the Gali Desawar flow against stub: the dashboard entry, the market list, the game
 * screen, the bid screen, and the bid and win histories. The helpers build on each other.
 * markets() opens the list once per test, and game() opens a fresh GaliDesawarGame for row 0 and
 * waits for its balance. bid() opens a tile's bid screen from a new game and submits it, and
 * history() opens a history list from the markets screen. Tapping a tile finishes the game screen,
 * so every bid starts from a new game, and later games show the updated balance.
 */
package com.ixvavia.lotusapp

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ixvavia.lotusapp.GaliDesawar.GaliDesawarAddBid
import com.ixvavia.lotusapp.GaliDesawar.GaliDesawarGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GaliDesawarTest : AppRun() {
    private fun markets(): Activity {
        val dash = login()
        click(dash, R.id.galidesawar)
        return next(dash)
    }

    private fun game(markets: Activity): GaliDesawarGame {
        row(markets.findViewById(R.id.marketrv), 0).performClick()
        val game = next(markets) as GaliDesawarGame
        // The wallet amount arrives asynchronously, so callers that read it need it loaded first.
        waitFor("the balance") { text(game, R.id.wallet_amount).isNotEmpty() }
        return game
    }

    private fun bid(markets: Activity, tile: Int, number: String, points: String): Activity {
        val game = game(markets)
        // tile is the left, right or jodi digit entry, and it decides the Tag the bid carries.
        click(game, tile)
        val bid = next(game)
        type(bid, R.id.bidnumber, number)
        type(bid, R.id.bidpoints, points)
        click(bid, R.id.submitbtn)
        return bid
    }

    private fun history(markets: Activity, entry: Int): RecyclerView {
        click(markets, entry)
        // entry is either the bid history button or the win history button, and both screens use
        // the same historyrv list id.
        return next(markets).findViewById(R.id.historyrv)
    }

    @Test
    fun listShowsOpenDeclaredAndClosedMarkets() {
        val markets = markets()
        val rv = markets.findViewById<RecyclerView>(R.id.marketrv)
        // A market with no result yet shows ** and accepts bids.
        assertEquals("DESAWAR | PLAY | ** | Market Open", rowTexts(rv, 0))
        assertEquals("GALI | PLAY | 45 | Market Open", rowTexts(rv, 1))
        assertEquals("FARIDABAD | CLOSED | 27 | Market Close", rowTexts(rv, 2))
        row(rv, 1).performClick()
        // GALI is marked PLAY but already has a result, so a tap only shows a toast.
        assertEquals("Open result is declared, no bidding allowed", ShadowToast.getTextOfLatestToast())
        row(rv, 2).performClick()
        // A closed market starts nothing at all.
        assertNull(shadowOf(markets).nextStartedActivity)
        row(rv, 0).performClick()
        assertEquals("DESAWAR", next(markets).intent.getStringExtra("Gamename"))
    }

    @Test
    fun gameShowsTheBalanceAndEachTileOpensGaliDesawarAddBidAndCloses() {
        val markets = markets()
        for ((tile, tag) in listOf(R.id.left_digit to "leftdigit", R.id.right_digit to "rightdigit", R.id.jodi_digit to "jodidigit")) {
            // Each pass opens a new game, because the tile tap below finishes the previous one.
            val game = game(markets)
            assertEquals("1000", text(game, R.id.wallet_amount))
            click(game, tile)
            val bid = next(game)
            assertTrue(bid is GaliDesawarAddBid)
            assertEquals(tag, bid.intent.getStringExtra("Tag"))
            assertEquals("DESAWAR", text(bid, R.id.gamename))
            assertTrue(game.isFinishing)
        }
    }

    @Test
    fun bidIsPlacedAndListedInBidHistory() {
        val markets = markets()
        // A jodi bid of 100 fits within the 1000 balance, is accepted, and becomes the first row
        // of the bid history.
        waitSnackbar(bid(markets, R.id.jodi_digit, "45", "100"), "Bid placed on 45 for 100 points")
        assertTrue(rowTexts(history(markets, R.id.bidhistory), 0).startsWith("DESAWAR jodidigit 45 | #"))
    }

    @Test
    fun bidAboveTheBalanceIsRefused() {
        // 5000 points is more than the 1000 balance, so the bid is refused.
        waitSnackbar(bid(markets(), R.id.left_digit, "4", "5000"), "Insufficient wallet balance")
    }

    @Test
    fun declaredResultPaysTheMatchingBids() {
        val markets = markets()
        // Three bids of 10 points each take the balance from 1000 to 970.
        waitSnackbar(bid(markets, R.id.left_digit, "4", "10"), "Bid placed on 4 for 10 points")
        waitSnackbar(bid(markets, R.id.right_digit, "4", "10"), "Bid placed on 4 for 10 points")
        waitSnackbar(bid(markets, R.id.jodi_digit, "45", "10"), "Bid placed on 45 for 10 points")
        // Declaring 45 for DESAWAR matches the jodi 45 and the left digit 4. It does not match the
        // right digit 4, because the right digit of 45 is 5.
        stub.declare("gali", "DESAWAR", "45")
        val rv = history(markets, R.id.winhistory)
        waitFor("the win history") { rv.adapter != null }
        // Only the two matching bids appear in the win history: the jodi win first, then the
        // left-digit win.
        assertEquals(2, rv.adapter!!.itemCount)
        assertTrue(rowTexts(rv, 0).startsWith("DESAWAR jodidigit 45 won"))
        assertTrue(rowTexts(rv, 1).startsWith("DESAWAR leftdigit 4 won"))
        // 1960 is the 970 left after the bids plus 990 paid out on the two winning 10-point bids.
        assertEquals("1960", text(game(markets), R.id.wallet_amount))
    }
}
