package com.taldeno.venues.activities

import android.app.Activity
import android.app.AlertDialog

import com.taldeno.venues.VenuesApp

/**
 * What every screen shares: the venue server, the job queue and the app's dialogs.
 */
abstract class BaseActivity : Activity() {
    val peService get() = VenuesApp.peService
    val jobManager get() = VenuesApp.jobManager
    private var displaysDialog: AlertDialog? = null

    fun showErrorDialog(message: String) {
        AlertDialog.Builder(this).setTitle("Error").setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * Shows the displays the server sent, one line each; [onClosed] runs when the member closes them.
     */
    fun getDisplays(displays: List<String>?, onClosed: (() -> Unit)?) {
        // With null or no displays, no dialog shows and onClosed is never called.
        if (displays.isNullOrEmpty()) {
            return
        }
        // Only the latest dialog is kept, so clearDisplays dismisses that one; onClosed runs only
        // from its OK button.
        displaysDialog = AlertDialog.Builder(this)
            .setMessage(displays.joinToString("\n"))
            .setPositiveButton(android.R.string.ok) { _, _ -> onClosed?.invoke() }
            .show()
    }

    fun clearDisplays() {
        displaysDialog?.dismiss()
        displaysDialog = null
    }
}
