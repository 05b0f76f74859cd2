/*
 * Handles the edit dialog's confirm button. It validates the form, then removes the edited line's
 * old date from the array that matches the fragment's measure type. When that removal succeeds, it
 * hands the remove map, an empty add map and the new date to a type-specific closure. A failed
 * update or an invalid form clears the loading state, and so does an unknown type.
 */
package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.adapters.ChildCurvesAdapter
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.ux.GDRInput
import java.util.Date

/**
 * For the three known types, line and its dateDate must be non-null or the cast to Date throws.
 */
class ChildCurvesFragmentEditMeasureClosure(val mDialogView: View,
                            val mAlertDialog: AlertDialog,
                            val fragment: ChildCurvesFragment,
                            val line: ChildCurvesAdapter.LineItem?) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.showLoading()

        if (fragment.isFormValid(mDialogView)) {
            fragment.showLoading()

            // The date input holds its value in its tag, and arrayUnion adds it only when the
            // array lacks it. It is passed on to the closure, not written here.
            val dateTimestamp = FieldValue.arrayUnion(mDialogView.findViewById<GDRInput>(R.id.data_date).tag)

            //Data to remove
            val childDataToRemove = HashMap<String, Any>()

            //Data to add
            val childDataToAdd = HashMap<String, Any>()

            // Type weight maps to weights, height to heights, and head to headSizes.
            when (fragment.type) {
                "weight" -> {
                    childDataToRemove.put("weights", FieldValue.arrayRemove(line?.dateDate as Date))
                    // The closure gets this same remove map and runs only after the date removal
                    // succeeds.
                    fragment.child?.reference?.update(childDataToRemove)?.addOnSuccessListener(ChildCurvesFragmentEditWeightClosure(this, childDataToRemove, childDataToAdd, dateTimestamp))?.addOnFailureListener {
                        fragment.hideLoading()
                    }
                }

                "height" -> {
                    childDataToRemove.put("heights", FieldValue.arrayRemove(line?.dateDate as Date))
                    fragment.child?.reference?.update(childDataToRemove)?.addOnSuccessListener(ChildCurvesFragmentEditHeightClosure(this, childDataToRemove, childDataToAdd, dateTimestamp))?.addOnFailureListener {
                        fragment.hideLoading()
                    }
                }

                "head" -> {
                    childDataToRemove.put("headSizes", FieldValue.arrayRemove(line?.dateDate as Date))
                    fragment.child?.reference?.update(childDataToRemove)?.addOnSuccessListener(ChildCurvesFragmentEditHeadSizeClosure(this, childDataToRemove, childDataToAdd, dateTimestamp))?.addOnFailureListener {
                        fragment.hideLoading()
                    }
                }

                else -> fragment.hideLoading()
            }
        } else {
            // Loading was shown on entry, so it is cleared before the mandatory-fields toast.
            fragment.hideLoading()
            fragment.context?.toast(message = fragment.getString(R.string.error_msg_fill_in_all_mandatory_fields))
        }
    }
}
