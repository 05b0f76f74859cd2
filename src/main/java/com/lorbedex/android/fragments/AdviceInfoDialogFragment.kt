/*
 * Builds a dialog showing the advice info title and message, with one OK button whose empty
 * handler does nothing beyond the dialog's default dismiss on click.
 */
package com.lorbedex.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.lorbedex.android.R

class AdviceInfoDialogFragment: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity the builder has no context, so the method throws
        // IllegalStateException instead.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.advices_info_title)
                .setMessage(R.string.advices_info)
                .setPositiveButton(R.string.text_ok) { _, _ ->
                }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
