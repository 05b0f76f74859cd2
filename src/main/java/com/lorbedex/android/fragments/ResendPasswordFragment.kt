/*
 * Collects an email address and asks Firebase Authentication to send a password reset message to
 * it. Clicks on the toolbar back icon and on the next button both arrive in onClick. Back posts
 * OnBackPressed on KBus. Next first checks the form, then sends the request, and later either
 * posts OnShowResendPasswordSuccess or shows the error in a toast.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cafe.adriel.kbus.KBus

import com.google.firebase.auth.FirebaseAuth
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnShowResendPasswordSuccess
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput

class ResendPasswordFragment : CustomFragment(), View.OnClickListener {

    companion object {
        fun newInstance() = ResendPasswordFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_resend_password, container, false)
    }

    override fun initUi(fragmentView: View) {
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<GDRButton>(R.id.action_next).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_left -> {
                KBus.post(OnBackPressed())
            }

            // If the field is empty this branch does not match and the click falls through to the
            // empty else, so nothing is sent and no message is shown.
            view?.id == R.id.action_next && isFormValid() -> {
                FirebaseAuth.getInstance().sendPasswordResetEmail(requireView().findViewById<GDRInput>(R.id.email).getInputText())
                    .addOnSuccessListener { KBus.post(OnShowResendPasswordSuccess()) }
                    .addOnFailureListener {
                        // The failure listener may run after the fragment has been detached;
                        // context is then null and the toast is skipped.
                        context?.let { it1 -> it1.toast(
                            message = it.localizedMessage,
                            duration = 1
                        ) }
                    }
            }

            else -> {
            }
        }
    }

    /**
     * Only emptiness is checked, so any non-empty text, such as a lone space, is passed on to
     * sendPasswordResetEmail.
     */
    private fun isFormValid() = requireView().findViewById<GDRInput>(R.id.email).getInputText().isNotEmpty()
}
