/*
 * Lets the signed-in user view and edit their profile, log out, request a password reset or delete
 * their account. initUi shows a loading state, reads the user's document from the Firestore users
 * collection keyed by the auth uid, and fills the form. onClick then routes each tapped control by
 * view id. Saving writes the form back to the same document, while deletion chains
 * reauthentication, flagging the document with is_deleted and deleting the auth user, each step
 * started only from the previous one's success listener. Going back, logout and reset requests
 * leave the fragment as KBus events for other code to handle.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cafe.adriel.kbus.KBus
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.R
import com.lorbedex.android.events.OnAccountEdited
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnLogout
import com.lorbedex.android.events.OnResetPassword
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput

/**
 * The fragment is the one click listener for the toolbar icons and action views, so onClick must
 * tell them apart by id.
 */
class EditAccountFragment: CustomFragment(), View.OnClickListener {

    companion object {
        /**
         * Takes no arguments; all data is fetched from FirebaseAuth and Firestore at runtime.
         */
        fun newInstance(): EditAccountFragment {
            return EditAccountFragment()
        }
    }

    /**
     * Init methods.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_account, container, false)
    }

    /**
     * Every view lookup goes through requireView, which throws if the fragment has no view at that
     * moment.
     */
    override fun initUi(fragmentView: View) {
        super.showLoading()
        // Email is shown read-only because it comes from the auth account rather than the
        // Firestore document, and the save never writes it.
        requireView().findViewById<GDRInput>(R.id.email).setEnable(false)

        FirebaseFirestore.getInstance().collection("users").document(
            FirebaseAuth.getInstance().currentUser?.uid ?: ""
        ).get().addOnSuccessListener {
            // The read is asynchronous; if the view was destroyed before it returned, requireView
            // would throw, so the result is dropped.
            if (view == null) return@addOnSuccessListener
            it?.let {
                requireView().findViewById<GDRInput>(R.id.firstname).setInputText(it.getString("firstname"))
                requireView().findViewById<GDRInput>(R.id.lastname).setInputText(it.getString("lastname"))
                requireView().findViewById<GDRInput>(R.id.city).setInputText(it.getString("city"))
                requireView().findViewById<GDRInput>(R.id.zipcode).setInputText(it.getString("postal_code"))
                // Unlike the other fields, this comes from the auth user, not the fetched
                // document.
                requireView().findViewById<GDRInput>(R.id.email).setInputText(FirebaseAuth.getInstance().currentUser?.email)
                // sex is read as a double and truncated; 0 checks madam, anything else checks sir,
                // including a missing field, since null is not 0. Example: 1.0 becomes 1 and
                // checks civility_sir.
                it.getDouble("sex")?.toInt().let {
                    if(it == 0) {
                        requireView().findViewById<RadioButton>(R.id.civility_mam).isChecked = true
                        requireView().findViewById<RadioButton>(R.id.civility_sir).isChecked = false
                    }
                    else {
                        requireView().findViewById<RadioButton>(R.id.civility_mam).isChecked = false
                        requireView().findViewById<RadioButton>(R.id.civility_sir).isChecked = true
                    }
                }
            }
        }.addOnFailureListener {
            // Failures are ignored; loading is hidden on completion.
        }.addOnCompleteListener {
            // The complete listener runs whether the read succeeded or failed, so the loading
            // state shown at the top is cleared either way.
            super.hideLoading()
        }

        // Listeners are attached right away, without waiting for the document read to finish.
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)
        requireView().findViewById<GDRButton>(R.id.action_logout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.action_delete_account).setOnClickListener(this)
        requireView().findViewById<GDRButton>(R.id.action_reset_password).setOnClickListener(this)
    }
    // /.

    /**
     * Click listener.
     */
    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_left -> KBus.post(OnBackPressed())
            view?.id == R.id.toolbar_ic_right -> {
                // Nothing is written unless every required field is non-empty.
                when(isFormValid()) {
                    true -> {
                        super.showLoading()

                        // Email is not part of the payload; sex uses the same 1 for sir, 0
                        // otherwise mapping that initUi reads back.
                        val data: HashMap<String, Any> = hashMapOf(
                            "firstname" to requireView().findViewById<GDRInput>(R.id.firstname).getInputText(),
                            "lastname" to requireView().findViewById<GDRInput>(R.id.lastname).getInputText(),
                            "sex" to when(requireView().findViewById<RadioButton>(R.id.civility_sir).isChecked) {
                                true -> 1
                                false -> 0
                            },
                            "city" to requireView().findViewById<GDRInput>(R.id.city).getInputText(),
                            "postal_code" to requireView().findViewById<GDRInput>(R.id.zipcode).getInputText()
                        )

                        // Firestore set without merge options replaces the whole document with
                        // these five fields.
                        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser?.uid ?: "").set(data).addOnSuccessListener {
                            // Navigation after a successful edit is left to whatever KBus
                            // subscriber handles OnAccountEdited.
                            KBus.post(OnAccountEdited())
                        }.addOnFailureListener {
                            context?.toast(message = it.localizedMessage)
                        }.addOnCompleteListener {
                            super.hideLoading()
                        }
                    }
                    false -> context?.toast(message = getString(R.string.error_msg_fill_in_all_mandatory_fields))
                }
            }
            // Skipped when there is no context; only the dialog's logout button posts OnLogout,
            // after dismissing, while cancel only dismisses.
            view?.id == R.id.action_logout -> context?.let{
                val dialogView = LayoutInflater.from(it).inflate(R.layout.dialog_logout, null)
                val dialog = AlertDialog.Builder(it).setView(dialogView).setCancelable(true).show()

                dialogView.findViewById<GDRButton>(R.id.action_logout).setOnClickListener {
                    dialog.dismiss()
                    KBus.post(OnLogout())
                }
                dialogView.findViewById<GDRButton>(R.id.action_cancel).setOnClickListener {
                    dialog.dismiss()
                }
            }
            view?.id == R.id.action_delete_account -> context?.let {
                val dialogView = LayoutInflater.from(it).inflate(R.layout.dialog_account_delete, null)
                val dialog = AlertDialog.Builder(it).setView(dialogView).setCancelable(true).show()

                // The delete button starts disabled; the text listener on the password field
                // receives the dialog view.
                dialogView.findViewById<GDRButton>(R.id.action_delete_account).setEnable(enabled = false, overrideTextClickable = false)
                dialogView.findViewById<GDRInput>(R.id.actual_password).addTextChangedListener(EditAccountFragmentPasswordChangedClosure(dialogView))

                dialogView.findViewById<GDRButton>(R.id.action_delete_account).setOnClickListener {
                    // A missing input or text yields -1, so only a password of at least one
                    // character proceeds. Example: empty text gives length 0 and shows the
                    // mandatory-fields toast.
                    when(dialogView.findViewById<GDRInput>(R.id.actual_password)?.getInputText()?.length?:-1 > 0)
                    {
                        false -> {
                            context?.toast(message = getString(R.string.error_msg_fill_in_all_mandatory_fields))
                        }
                        true -> {
                            super.showLoading()
                            try {
                                // Reauthenticates with the current email and the typed password
                                // before any destructive step.
                                val credential: AuthCredential = EmailAuthProvider.getCredential(
                                    FirebaseAuth.getInstance().currentUser?.email ?: "",
                                    dialogView.findViewById<GDRInput>(R.id.actual_password).getInputText()
                                )
                                // Order matters: the document is flagged only after
                                // reauthentication succeeds, and the auth user is deleted only
                                // after the flag is written. A failure at any stage stops the
                                // chain, hides loading and shows the error message as a long
                                // toast.
                                FirebaseAuth.getInstance().currentUser?.reauthenticate(credential)?.addOnSuccessListener {
                                    // Flag the user document before the account itself is deleted.
                                    FirebaseFirestore.getInstance().collection("users").document(
                                        FirebaseAuth.getInstance().currentUser?.uid ?: ""
                                    )?.update("is_deleted", true)?.addOnSuccessListener {
                                        FirebaseAuth.getInstance().currentUser?.delete()?.addOnSuccessListener {
                                            super.hideLoading()
                                            dialog.dismiss()
                                            // After deletion the dialog closes and the same
                                            // OnLogout event as a normal logout is posted.
                                            KBus.post(OnLogout())
                                        }?.addOnFailureListener {
                                            super.hideLoading()
                                            context?.toast(message = it.localizedMessage, duration = Toast.LENGTH_LONG)
                                        }
                                    }?.addOnFailureListener {
                                        super.hideLoading()
                                        context?.toast(message = it.localizedMessage, duration = Toast.LENGTH_LONG)
                                    }
                                }?.addOnFailureListener {
                                    super.hideLoading()
                                    context?.toast(message = it.localizedMessage, duration = Toast.LENGTH_LONG)
                                }
                            } catch (e: FirebaseAuthInvalidUserException) {
                                context?.toast(message = e.localizedMessage)
                                super.hideLoading()
                            } catch (e: FirebaseAuthInvalidCredentialsException) {
                                context?.toast(message = e.localizedMessage)
                                super.hideLoading()
                            }
                        }
                    }
                }
                dialogView.findViewById<GDRButton>(R.id.action_cancel).setOnClickListener(EditAccountFragmentDismissDialogClosure(dialog))
            }
            view?.id == R.id.action_reset_password -> {
                // Password reset is handed entirely to whichever KBus subscriber handles
                // OnResetPassword.
                KBus.post(OnResetPassword())
            }
        }
    }
    // /.

    /**
     * Private methods.
     */
    private fun isFormValid(): Boolean {
        // Checks only that each of the five inputs has a length above zero, so whitespace such as
        // two spaces counts as filled; the disabled email field is checked too.
        return requireView().findViewById<GDRInput>(R.id.firstname).getInputText().length > 0
                && requireView().findViewById<GDRInput>(R.id.lastname).getInputText().length > 0
                && requireView().findViewById<GDRInput>(R.id.city).getInputText().length > 0
                && requireView().findViewById<GDRInput>(R.id.zipcode).getInputText().length > 0
                && requireView().findViewById<GDRInput>(R.id.email).getInputText().length > 0
    }
    // /.
}
