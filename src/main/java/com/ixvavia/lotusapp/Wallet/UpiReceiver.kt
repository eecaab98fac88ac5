/*
 * Catches the chooser's result broadcast and saves the chosen app's package name in a companion
 * field that any other code can read later.
 */
package com.ixvavia.lotusapp.Wallet

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

// Remembers which app the user picked in the chooser.
class UpiReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val clickedComponent: ComponentName? =
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)

        // With no chosen component in the broadcast, this falls back to "UPI_App", the same as the
        // field's starting value.
        val packageName: String =
            clickedComponent?.getPackageName() ?: "UPI_App"
        selectedPackageName = packageName
    }
    companion object {
        var selectedPackageName: String = "UPI_App"
    }
}
