/*
 * Text-change listener that updates the delete-account button inside the given dialog view as the
 * watched input changes.
 */
package com.lorbedex.android.fragments

import android.text.Editable
import android.view.View

import com.lorbedex.android.R
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput

class EditAccountFragmentPasswordChangedClosure(private val dialogView: View) : GDRInput.TextChangedListener {

    override fun afterTextChanged(s: Editable?) {

        // The first argument is true only for a non-null, non-empty text; a null Editable makes
        // both arguments false.
        dialogView.findViewById<GDRButton>(R.id.action_delete_account).setEnable(s != null && s.isNotEmpty(), s != null && s.isEmpty())
    }
}
