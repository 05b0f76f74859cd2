/*
 * Dismisses the AlertDialog given at construction, whichever view was clicked.
 */
package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class ChildGrowthCurveFragmentDismissDialogClosure (private val alertDialog: AlertDialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        this.alertDialog.dismiss()
    }
}
