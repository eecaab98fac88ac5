/*
 * Reuses AddMarketBid's bid screen and changes only gametype, setting it to "starline".
 */
package com.ixvavia.lotusapp.Starline

import com.ixvavia.lotusapp.Game.AddMarketBid

class StarlineAddBid : AddMarketBid() {
    override val gametype = "starline"
}
