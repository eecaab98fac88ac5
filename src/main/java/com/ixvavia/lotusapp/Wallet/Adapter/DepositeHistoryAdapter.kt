package com.ixvavia.lotusapp.Wallet.Adapter

import com.ixvavia.lotusapp.Wallet.Model.HistoryModel

/**
 * The wallet history rows of type "deposit" only.
 */
class DepositeHistoryAdapter(historylist: List<HistoryModel>) :
    AllHistoryAdapter(historylist.filter { it.trxn_type == "deposit" })
