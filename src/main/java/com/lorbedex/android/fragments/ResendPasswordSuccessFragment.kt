/*
 * Shows the confirmation after a password reset email has been requested, offering two ways out.
 * onClick maps the toolbar back icon to an OnBackPressed event and the connect action to
 * OnHomePressed. Both are posted on KBus, so the host decides where to navigate. Clicks on any
 * other view match no branch and are ignored.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cafe.adriel.kbus.KBus

import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnHomePressed
import com.lorbedex.android.libs.CustomFragment

class ResendPasswordSuccessFragment : CustomFragment(), View.OnClickListener {

    companion object {
        fun newInstance() = ResendPasswordSuccessFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_resend_password_success, container, false)
    }

    override fun initUi(fragmentView: View) {
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.action_connect).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_left -> {
                KBus.post(OnBackPressed())
            }
            // Connect posts OnHomePressed, not OnBackPressed, so its listener handles it
            // separately from the toolbar back icon.
            view?.id == R.id.action_connect -> {
                KBus.post(OnHomePressed())
            }
        }
    }
}
