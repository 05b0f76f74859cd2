/*
 * Closes the dialog given at construction whenever clicked, ignoring which view fired the click.
 */
package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Dismiss the alert dialog.
 */
class ChildCurvesFragmentDismissDialogClosure(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
