/*
 * Shows the confirmation screen after a password reset and turns its two taps into bus events: the
 * toolbar's left icon posts OnBackPressed and the back action posts OnHomePressed. The layout is
 * inflated in onCreateView, and initUi finds both views through requireView(), so it needs that
 * view to exist already before it registers this fragment as their click listener.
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

class ResetPasswordSuccessFragment : CustomFragment(), View.OnClickListener {

    companion object {

        fun newInstance() = ResetPasswordSuccessFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_reset_password_success, container, false)!!

    override fun initUi(fragmentView:View) {
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.action_back).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Taps on any other view, or a null view, post nothing.
        if (view?.id == R.id.toolbar_ic_left) {
            KBus.post(OnBackPressed())
        } else if (view?.id == R.id.action_back) {
            KBus.post(OnHomePressed())
        }
    }
}
