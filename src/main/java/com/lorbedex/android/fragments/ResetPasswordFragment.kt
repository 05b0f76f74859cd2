/*
 * Lets the signed-in user change their password from two inputs, the current one and the new one.
 * Tapping the change button first checks that both fields are filled in. It then shows a loading
 * state and re-authenticates with Firebase, using the current user's email and the current
 * password. Only after that succeeds does it update to the new password. Success posts
 * OnShowResetPasswordSuccess on KBus, and failures from either step appear as long toasts. The
 * back icon posts OnBackPressed.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import cafe.adriel.kbus.KBus
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnShowResetPasswordSuccess
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput

class ResetPasswordFragment : CustomFragment(), View.OnClickListener, GDRInput.TextChangedListener {

    companion object {

        /**
         * Factory with no arguments; the fragment reads no bundle arguments.
         */
        fun newInstance() = ResetPasswordFragment()
    }

    /**
     * Inflates fragment_reset_password without attaching it to the container; the !! turns a null
     * inflate result into an exception.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_reset_password, container, false)!!

    /**
     * Finds views through requireView() rather than the passed fragmentView, so it throws if the
     * fragment's view has not been created yet.
     */
    override fun initUi(fragmentView:View) {
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<GDRButton>(R.id.action_change_password).setOnClickListener(this)
    }

    /**
     * Dispatches on the tapped view's id; a null view matches no branch and nothing happens.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.toolbar_ic_left) {
            KBus.post(OnBackPressed())
        } else if (view?.id == R.id.action_change_password) {
            if (isFormValid()) {
                // Loading is shown before the asynchronous chain starts and is hidden only from
                // the listeners below or the catch blocks.
                super.showLoading()
                try {
                    // The user must re-authenticate with the current password before it can be changed
                    val credential = EmailAuthProvider.getCredential(FirebaseAuth.getInstance().currentUser?.email ?: "", requireView().findViewById<GDRInput>(R.id.actual_password).getInputText())
                    // The update call is nested in the re-authentication success listener, so the
                    // new password is sent only after Firebase accepts the current one.
                    FirebaseAuth.getInstance().currentUser?.reauthenticate(credential)?.addOnSuccessListener {
                        FirebaseAuth.getInstance().currentUser?.updatePassword(requireView().findViewById<GDRInput>(R.id.new_password).getInputText())
                            ?.addOnSuccessListener {
                                KBus.post(OnShowResetPasswordSuccess())
                            }?.addOnFailureListener {
                                context?.toast(message = it.localizedMessage, duration = Toast.LENGTH_LONG)
                            }?.addOnCompleteListener {
                                super@ResetPasswordFragment.hideLoading()
                            }
                    }?.addOnFailureListener {
                        // When re-authentication fails, the update's listeners are never attached,
                        // so loading has to be hidden here instead.
                        super@ResetPasswordFragment.hideLoading()
                        context?.let { mContext ->
                            mContext.toast(message = it.localizedMessage, duration = Toast.LENGTH_LONG)
                        }
                    }
                } catch (exception: FirebaseAuthInvalidUserException) {
                    // Covers these exception types if they are thrown while building the calls; it
                    // shows a short toast and then hides loading.
                    context?.let { mContext ->
                        mContext.toast(message = exception.localizedMessage)
                    }
                    super.hideLoading()
                } catch (exception: FirebaseAuthInvalidCredentialsException) {
                    context?.let { mContext ->
                        mContext.toast(message = exception.localizedMessage)
                    }
                    super.hideLoading()
                }
            } else {
                // With a field left empty, no Firebase call is made and only a short toast about
                // mandatory fields is shown.
                context?.let { mContext ->
                    mContext.toast(message = getString(R.string.error_msg_fill_in_all_mandatory_fields))
                }
            }
        }
    }

    /**
     * Half-dims the right toolbar icon until the form is valid; for example, an empty new password
     * gives 0.5 and both fields filled give 1.
     */
    override fun afterTextChanged(s: Editable?) {
        if (isFormValid()) {
            requireView().findViewById<ImageView>(R.id.toolbar_ic_right).alpha = 1F
        } else {
            requireView().findViewById<ImageView>(R.id.toolbar_ic_right).alpha = 0.5F
        }
    }

    /**
     * Both inputs only need at least one character; no length check and no comparison between the
     * two is done here.
     */
    private fun isFormValid() = requireView().findViewById<GDRInput>(R.id.actual_password).getInputText().isNotEmpty() && requireView().findViewById<GDRInput>(R.id.new_password).getInputText().isNotEmpty()
}
