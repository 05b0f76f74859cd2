/*
 * Shows the login screen and turns taps on its two controls into bus events: the register button
 * posts OnRegister and the login text posts OnConnect, so the response to each tap is left to
 * whatever subscribes to those events.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cafe.adriel.kbus.KBus

import com.lorbedex.android.R
import com.lorbedex.android.events.OnConnect
import com.lorbedex.android.events.OnRegister
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.ux.GDRButton

class LoginFragment : CustomFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_login, container, false)

    override fun initUi(fragmentView: View) {

        // requireView() throws if the fragment has no view yet, so this must run only after
        // onCreateView has returned one.
        requireView().findViewById<GDRButton>(R.id.action_register).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.action_login).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // A null view or any other id posts nothing.
        if (v?.id == R.id.action_register) KBus.post(OnRegister())
        else if (v?.id == R.id.action_login) KBus.post(OnConnect())
    }

    companion object {

        fun newInstance() = LoginFragment()
    }
}
