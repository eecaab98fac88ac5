/*
 * Covers the Starline flow in the same shape as the Gali Desawar tests: the market list,
 * StarlineGame, StarlineAddBid and the two histories. markets() opens the list once per test, and
 * game() opens row 0 and waits for its balance. bid() submits on a given card of a game that is
 * already open, and history() opens the bid or win list from the markets screen. A declared
 * result, such as 137-1, pays only the bids that match it.
 */
package com.ixvavia.lotusapp

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ixvavia.lotusapp.Starline.StarlineAddBid
import com.ixvavia.lotusapp.Starline.StarlineGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StarlineTest : AppRun() {
    private fun markets(): Activity {
        val dash = login()
        click(dash, R.id.starline)
        return next(dash)
    }

    private fun game(markets: Activity): StarlineGame {
        row(markets.findViewById(R.id.marketrv), 0).performClick()
        val game = next(markets) as StarlineGame
        waitFor("the balance") { text(game, R.id.wallet_amount).isNotEmpty() }
        return game
    }

    private fun bid(game: Activity, card: Int, number: String, points: String): Activity {
        click(game, card)
        val bid = next(game)
        type(bid, R.id.bidnumber, number)
        type(bid, R.id.bidpoints, points)
        click(bid, R.id.submitbtn)
        return bid
    }

    private fun history(markets: Activity, entry: Int): RecyclerView {
        click(markets, entry)
        return next(markets).findViewById(R.id.historyrv)
    }

    @Test
    fun listShowsOpenDeclaredAndClosedMarkets() {
        val markets = markets()
        val rv = markets.findViewById<RecyclerView>(R.id.marketrv)
        // STAR 10 PM has no result yet, so it is the one market in the list that accepts bids.
        assertEquals("STAR 10 PM | PLAY | ***-* | Market Open", rowTexts(rv, 0))
        assertEquals("STAR 11 PM | PLAY | 137-1 | Market Open", rowTexts(rv, 1))
        assertEquals("STAR 12 AM | CLOSED | 250-7 | Market Close", rowTexts(rv, 2))
        row(rv, 1).performClick()
        // A market marked PLAY that already has a result answers only with a toast.
        assertEquals("Open result is declared, no bidding allowed", ShadowToast.getTextOfLatestToast())
        row(rv, 2).performClick()
        assertNull(shadowOf(markets).nextStartedActivity)
        row(rv, 0).performClick()
        assertEquals("STAR 10 PM", next(markets).intent.getStringExtra("Gamename"))
    }

    @Test
    fun gameShowsTheBalanceAndItsCardsOpenStarlineAddBid() {
        val game = game(markets())
        assertEquals("1000", text(game, R.id.wallet_amount))
        assertEquals("STAR 10 PM", text(game, R.id.gamename))
        // Each card opens StarlineAddBid and passes on the market name.
        for (card in listOf(R.id.single_digit, R.id.single_pana, R.id.double_pana, R.id.triple_pana)) {
            click(game, card)
            val bid = next(game)
            assertTrue(bid is StarlineAddBid)
            assertEquals("STAR 10 PM", bid.intent.getStringExtra("GameName"))
        }
    }

    @Test
    fun bidIsPlacedAndListedInBidHistory() {
        val markets = markets()
        // The market is opened again for each bid through game(markets).
        val bid = bid(game(markets), R.id.single_pana, "137", "100")
        waitSnackbar(bid, "Bid placed on 137 for 100 points")
        val rv = history(markets, R.id.bidhistory)
        assertTrue(rowTexts(rv, 0).startsWith("STAR 10 PM singlepana 137 | #"))
        // The row shows the points between " | " separators.
        assertTrue(rowTexts(rv, 0).contains("| 100 Points |"))
    }

    @Test
    fun bidAboveTheBalanceIsRefused() {
        // 5000 points is above the 1000 balance.
        waitSnackbar(bid(game(markets()), R.id.single_digit, "1", "5000"), "Insufficient wallet balance")
    }

    @Test
    fun declaredResultPaysTheMatchingBid() {
        val markets = markets()
        waitSnackbar(bid(game(markets), R.id.single_digit, "1", "10"), "Bid placed on 1 for 10 points")
        waitSnackbar(bid(game(markets), R.id.single_pana, "456", "10"), "Bid placed on 456 for 10 points")
        // Declaring 137-1 matches the single digit 1 but not the pana 456.
        stub.declare("starline", "STAR 10 PM", "137-1")
        val rv = history(markets, R.id.winhistory)
        assertTrue(rowTexts(rv, 0).startsWith("STAR 10 PM singledigit 1 won | #WIN"))
        assertEquals(1, rv.adapter!!.itemCount)
        // The two bids of 10 leave 980, so 1070 means 90 was paid on the winning 10-point bid.
        assertEquals("1070", text(game(markets), R.id.wallet_amount))
        val bids = history(markets, R.id.bidhistory)
        waitFor("the bid history") { bids.adapter != null }
        // Both bids stay in the bid history, whether or not they won.
        assertEquals(2, bids.adapter!!.itemCount)
    }
}
