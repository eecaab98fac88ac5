/*
 * Gives every activity two helpers that show a long snackbar, in red or dark green with white
 * text, both through showSnackBar.
 */
package com.ixvavia.lotusapp.Utils

import android.graphics.Color

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.ixvavia.lotusapp.R

/**
 * Every screen extends this for its red (error) and green (success) messages.
 */
open class BaseActivity : AppCompatActivity() {

    fun showSnackBarRed(message: String) {
        showSnackBar(message, R.color.red)
    }

    fun showSnackBarGreen(message: String) {
        showSnackBar(message, R.color.darkgreen)
    }

    private fun showSnackBar(message: String, color: Int) {
        // Anchoring to android.R.id.content works for any layout the subclass sets, but only after
        // setContentView has run.
        val snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, color))
        snackbar.setTextColor(Color.WHITE)
        snackbar.show()
    }
}
