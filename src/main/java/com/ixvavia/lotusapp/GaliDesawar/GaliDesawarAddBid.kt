/*
 * Runs the AddMarketBid screen unchanged, except that every bid is sent with gametype "gali".
 */
package com.ixvavia.lotusapp.GaliDesawar

import com.ixvavia.lotusapp.Game.AddMarketBid

class GaliDesawarAddBid : AddMarketBid() {
    override val gametype = "gali"
}
