/*
 * Shows a preferences screen with a spinner of growth-curve references. initUi fetches the
 * signed-in user's Firestore document. On success, it stores the snapshot in user and only then
 * builds the spinner, so setStepsCountriesSpinner can preselect the saved curve_model. The left
 * toolbar icon posts OnBackPressed.
 */
package com.lorbedex.android.fragments

import android.content.ContentValues
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatSpinner

import cafe.adriel.kbus.KBus

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.CountryStepModel
import com.lorbedex.android.models.CurveModel

class PreferencesFragment : CustomFragment(), View.OnClickListener {

    /**
     * Holds the fetched user document; it stays null unless the fetch succeeds while the view
     * exists.
     */
    var user: DocumentSnapshot? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_preferences, container, false)

    override fun initUi(fragmentView: View) {

        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)

        // Failures show a toast with the exception message; the complete listener hides loading in
        // either case.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser?.uid ?: "").get()
                .addOnSuccessListener { snapshot: DocumentSnapshot? -> if (snapshot != null && view != null) { user = snapshot; setStepsCountriesSpinner() } }
                .addOnFailureListener { context?.toast(message = it.localizedMessage) }
                .addOnCompleteListener { super.hideLoading() }
    }

    override fun onClick(v: View?) {

        if (v?.id == R.id.toolbar_ic_left) KBus.post(OnBackPressed())
    }

    private fun setStepsCountriesSpinner() {

        // Single fixed growth-curve reference
        val list = arrayListOf<CountryStepModel>()
        // A single entry whose uid and code both take the OMS model type value and whose display
        // name is OMS.
        ContentValues().let {
            val uid = CurveModel.ModelType.OMS.modelType

            it.put("uid", uid)
            it.put("code", uid)
            it.put("name", "OMS")

            list.add(CountryStepModel(it))
        }

        // Null when the fragment has no context, which leaves the spinner without an adapter.
        val adapter = context?.let { ArrayAdapter(it, R.layout.list_element_spinner_medium, R.id.text, list) }

        requireView().findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner).also { spinner ->

            spinner.adapter = adapter
            // indexOfFirst gives 0 when the user's curve_model equals the OMS uid and -1
            // otherwise, including when user is null; false skips the selection animation.
            spinner.setSelection(list.indexOfFirst { it.getContentValue("uid").equals(user?.get("curve_model")) }, false)
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroy() {

        super.onDestroy()
    }

    companion object {

        fun newInstance() = PreferencesFragment()
    }
}
