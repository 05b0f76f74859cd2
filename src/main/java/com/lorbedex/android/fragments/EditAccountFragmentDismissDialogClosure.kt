/*
 * Click listener that dismisses the AlertDialog it was built with, whatever view was clicked.
 */
package com.lorbedex.android.fragments

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class EditAccountFragmentDismissDialogClosure(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {

        alertDialog.dismiss()
    }
}
