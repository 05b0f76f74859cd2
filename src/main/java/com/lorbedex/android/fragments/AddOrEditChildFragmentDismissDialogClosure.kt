package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Listener to simply dismiss the alert dialog
 */
internal class AddOrEditChildFragmentDismissDialogClosure(private val alertDialog: AlertDialog): View.OnClickListener {
    /**
     * Dismisses without cancelling, so no cancel listener runs.
     */
    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
