/*
 * Shows the screen that follows registration. Tapping its one action button posts an
 * OnLoginSuccess event on KBus carrying the current Firebase user's id, and navigation is left to
 * whatever listens for that event.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cafe.adriel.kbus.KBus

import com.google.firebase.auth.FirebaseAuth
import com.lorbedex.android.R
import com.lorbedex.android.events.OnLoginSuccess
import com.lorbedex.android.libs.CustomFragment

class RegisterSuccessFragment : CustomFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): RegisterSuccessFragment {
            return RegisterSuccessFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_success, container, false)
    }

    /**
     * Finds the button through requireView(), so this relies on onCreateView having already
     * returned the inflated layout.
     */
    override fun initUi(fragmentView: View) {
        requireView().findViewById<TextView>(R.id.action_lets_go).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.action_lets_go -> {
                // The uid is null when FirebaseAuth has no signed-in user, and the event is posted
                // either way.
                KBus.post(OnLoginSuccess(FirebaseAuth.getInstance().currentUser?.uid))
            }
        }
    }
}
