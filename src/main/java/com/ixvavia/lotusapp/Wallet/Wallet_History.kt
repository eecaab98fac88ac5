/*
 * Shows wallet history in a TabLayout. Each time a tab is selected, a new Wallet_All_History or
 * Wallet_Deposits_History fragment replaces whatever is in R.id.container.
 */
package com.ixvavia.lotusapp.Wallet

import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.BaseActivity

/**
 * The wallet's transactions: the All tab and the Deposits tab, one fragment each.
 */
class Wallet_History : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var tabs: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_history)
        backbtn = findViewById(R.id.backbtn)
        tabs = findViewById(R.id.tabs)

        backbtn.setOnClickListener {
            finish()
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab 0 is All, and every other position shows Deposits. Reselecting a tab does
                // nothing, so its fragment is not rebuilt.
                showFragment(if (tab.position == 0) Wallet_All_History() else Wallet_Deposits_History())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // Adding the listener does not fire it for the tab already selected, so the first fragment
        // is shown here.
        showFragment(Wallet_All_History())
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
