/*
 * Shows a sign-up form and checks that every field is filled and the terms switch is on. It then
 * creates a Firebase Auth account from the email and password. On success it writes the other
 * profile fields to a Firestore "users" document keyed by the new uid. onClick drives this chain:
 * it shows loading before the auth call and hides it again in the auth-failure, write-success and
 * write-failure branches. KBus events report back navigation and a finished registration to their
 * listeners. The terms label is built from HTML whose URL spans are replaced with clickable spans
 * that open the link externally.
 */
package com.lorbedex.android.fragments

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import cafe.adriel.kbus.KBus

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnRegisterSuccess
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput
import com.lorbedex.android.ux.GDRSwitch

/**
 * The fragment is its own click listener, so the toolbar icon and the register button share one
 * onClick that branches on view id.
 */
class RegisterFragment : CustomFragment(), View.OnClickListener {

    companion object {
        fun newInstance() = RegisterFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    /**
     * Reads views through requireView() rather than fragmentView, so it must run only once the
     * fragment's view exists. The terms label is formatted twice: the current language goes into
     * link_cgu, and that result goes into toggle_accept_cgu.
     */
    override fun initUi(fragmentView: View) {
        requireView().findViewById<GDRInput>(R.id.password).setAsPassword()

        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)

        requireView().findViewById<GDRButton>(R.id.action_register).setOnClickListener(this)

        setTextViewHTML(requireView().findViewById<GDRSwitch>(R.id.toggle_accept_cgu).getTextView(),
                String.format(getString(R.string.toggle_accept_cgu),
                        String.format(getString(R.string.link_cgu), App.currentLanguage)))
    }

    /**
     * Any other view, or a register click while the form is invalid, reaches the empty else branch
     * and gives no feedback.
     */
    override fun onClick(view: View?) {
        when {
            view?.id == R.id.toolbar_ic_left -> {
                KBus.post(OnBackPressed())
            }

            view?.id == R.id.action_register && isFormValid() -> {
                showLoading()

                // The profile map holds neither email nor password; sex is 1 when civility_sir is
                // checked and 0 for any other state.
                val userData = hashMapOf(
                    "firstname" to requireView().findViewById<GDRInput>(R.id.firstname).getInputText(),
                    "lastname" to requireView().findViewById<GDRInput>(R.id.lastname).getInputText(),
                    "sex" to if (requireView().findViewById<RadioButton>(R.id.civility_sir).isChecked) 1 else 0,
                    "city" to requireView().findViewById<GDRInput>(R.id.city).getInputText(),
                    "postal_code" to requireView().findViewById<GDRInput>(R.id.zipcode).getInputText()
                )

                val mAuth = FirebaseAuth.getInstance()

                mAuth.createUserWithEmailAndPassword(requireView().findViewById<GDRInput>(R.id.email).getInputText(), requireView().findViewById<GDRInput>(R.id.password).getInputText())
                    .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                        override fun onComplete(task: Task<AuthResult>) {
                            if (task.isSuccessful) {
                                // authentication_id is added only after auth succeeds. If
                                // currentUser is null, it and the document id both fall back to an
                                // empty string.
                                userData["authentication_id"] = mAuth.currentUser?.uid ?: ""

                                // Using the uid as the document id ties each users document to
                                // exactly one auth account.
                                FirebaseFirestore.getInstance().collection("users").document(mAuth.currentUser?.uid
                                    ?: "").set(userData)
                                    .addOnSuccessListener(object : OnSuccessListener<Void?> {
                                        override fun onSuccess(p0: Void?) {
                                            hideLoading()

                                            KBus.post(OnRegisterSuccess())
                                        }
                                    })
                                    .addOnFailureListener(object : OnFailureListener {
                                        // This branch only logs; unlike the auth-failure branch,
                                        // it shows no toast.
                                        override fun onFailure(e: Exception) {
                                            hideLoading()

                                            Log.w("RegisterFragment", "Error adding user", e)
                                        }
                                    })
                            } else {
                                hideLoading()

                                Log.w("RegisterFragment", "Error adding user", task.exception)
                                // Shows Firebase's localized error text, or an empty toast when
                                // the exception has no message.
                                context?.toast(message = task.exception?.localizedMessage ?: "")
                            }
                        }
                    })
            }

            else -> {
            }
        }
    }

    /**
     * True only when all six text inputs are non-empty and the terms switch is checked. A value of
     * only spaces counts as filled.
     */
    private fun isFormValid() =
        (requireView().findViewById<GDRInput>(R.id.firstname).getInputText().isNotEmpty()
                && requireView().findViewById<GDRInput>(R.id.lastname).getInputText().isNotEmpty()
                && requireView().findViewById<GDRInput>(R.id.city).getInputText().isNotEmpty()
                && requireView().findViewById<GDRInput>(R.id.zipcode).getInputText().isNotEmpty()) &&
                (requireView().findViewById<GDRInput>(R.id.email).getInputText().isNotEmpty() && requireView().findViewById<GDRInput>(R.id.password).getInputText().isNotEmpty())
                && requireView().findViewById<GDRSwitch>(R.id.toggle_accept_cgu).getCheckedValue()

    /**
     * Uses compact HTML parsing on API 24 and above and the older call below it. The result is
     * copied into a SpannableStringBuilder so its spans can be replaced. LinkMovementMethod is
     * what lets the replaced spans receive taps.
     */
    fun setTextViewHTML(text: TextView, html: String) {
        val sequence: CharSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            Html.fromHtml(html)
        }
        val strBuilder = SpannableStringBuilder(sequence)
        // getSpans returns an array up front, so removing spans inside the loop does not change
        // what is iterated.
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        text.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Puts a ClickableSpan on the same start, end and flags as the URLSpan, then removes the
     * URLSpan. Taps then go through openExternalUrl instead of the default link handling.
     */
    fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Does nothing once the fragment has no context.
                context?.let { context?.openExternalUrl(it, span.url) }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // super applies the default link colour and underline; the colour is then replaced
                // with main_purple while a context is attached.
                context?.let { ds.color = ContextCompat.getColor(it, R.color.main_purple) }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

}
