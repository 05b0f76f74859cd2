/*
 * Runs an email and password sign-in screen against Firebase Auth and reports the results as KBus
 * events. initUi connects the toolbar back icon, the next button and the resend-password link to
 * onClick, masks the password field and prefills the email from any user already signed in.
 * Pressing next checks that both fields are non-empty, hides the keyboard and shows loading, then
 * starts an asynchronous sign-in. Its callback hides loading and either posts OnLoginSuccess or
 * shows a toast. Back and resend taps are posted as OnBackPressed and OnResendPassword events.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cafe.adriel.kbus.KBus

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnLoginSuccess
import com.lorbedex.android.events.OnResendPassword
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput

class ConnectFragment : CustomFragment(), View.OnClickListener, GDRInput.TextChangedListener {
    companion object {
        fun newInstance(): ConnectFragment {
            return ConnectFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connect, container, false)
    }

    override fun initUi(fragmentView: View) {
        // All three clickable views share this fragment's onClick, which tells them apart by view
        // id.
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<GDRButton>(R.id.action_next).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.action_resend_password).setOnClickListener(this)

        requireView().findViewById<GDRInput>(R.id.email).addTextChangedListener(this)
        requireView().findViewById<GDRInput>(R.id.password).setAsPassword()
        requireView().findViewById<GDRInput>(R.id.password).addTextChangedListener(this)

        val email = requireView().findViewById<GDRInput>(R.id.email)
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        // When no user is signed in, currentUser is null and null is passed to setInputText.
        email.setInputText(currentUser?.email)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.toolbar_ic_left) {
            KBus.post(OnBackPressed())
        } else if (view?.id == R.id.action_next) {
            if (isFormValid()) {
                // Loading is shown before the network call, and only the completion callback hides
                // it, on both success and failure.
                super.forceHideKeyboard(view)
                super.showLoading()

                val auth = FirebaseAuth.getInstance()
                // Both values are trimmed before sending. isFormValid checks the untrimmed text,
                // so an input of only spaces reaches this call as an empty string.
                auth.signInWithEmailAndPassword(
                    requireView().findViewById<GDRInput>(R.id.email).getInputText()!!
                        .trim(),
                    requireView().findViewById<GDRInput>(R.id.password).getInputText()!!
                        .trim()
                ).addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        super@ConnectFragment.hideLoading()
                        if (task.isSuccessful) {
                            val auth = FirebaseAuth.getInstance()
                            val currentUser = auth.currentUser
                            // After a successful sign-in, the shared FirebaseAuth instance holds
                            // the new user, so its uid is read from there.
                            KBus.post(OnLoginSuccess(currentUser?.uid))
                        } else {
                            // Every unsuccessful task ends here with the same message, whatever
                            // the cause of the failure.
                            Toast.makeText(
                                context,
                                this@ConnectFragment.context?.getString(R.string.invalid_login_or_password),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
            }
        } else if (view?.id == R.id.action_resend_password) {
            KBus.post(OnResendPassword())
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Returns true only when both fields hold at least one character; the !! makes a null from
     * getInputText throw.
     */
    private fun isFormValid(): Boolean {
        return requireView().findViewById<GDRInput>(R.id.email).getInputText()!!.isNotEmpty() && requireView().findViewById<GDRInput>(
            R.id.password
        ).getInputText()!!.isNotEmpty()
    }
}
