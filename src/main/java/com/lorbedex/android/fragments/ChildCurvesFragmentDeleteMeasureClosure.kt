/*
 * Handles the click that confirms deleting one measurement. It shows the fragment's loading state,
 * then removes the entry's date from the heights, weights or headSizes array picked by the
 * fragment's type. On success it hands this listener and the update map to a matching closure; on
 * failure it hides loading.
 */
package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.adapters.ChildCurvesAdapter
import java.util.Date

/**
 * Delete a height/weight/headSize object from the child object.
 */
class ChildCurvesFragmentDeleteMeasureClosure(
    val mAlertDialog: AlertDialog,
    val fragment: ChildCurvesFragment,
    val line: ChildCurvesAdapter.LineItem?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.showLoading()

        // Remove the entry's date from the matching array of the child object.
        val updates = HashMap<String, Any>()
        // Only the exact strings "height", "weight" and "head" start a write; any other type just
        // hides the loading state.
        when (fragment.type) {
            "height" -> {
                // Needs line and its dateDate to be non-null, or the cast throws; arrayRemove
                // removes every equal date from the array.
                updates["heights"] = FieldValue.arrayRemove(line?.dateDate as Date)
                fragment.child?.reference?.update(updates)?.addOnSuccessListener(
                    ChildCurvesFragmentDeleteHeightClosure(this, updates)
                )?.addOnFailureListener { fragment.hideLoading() }
            }
            "weight" -> {
                updates["weights"] = FieldValue.arrayRemove(line?.dateDate as Date)
                fragment.child?.reference?.update(updates)?.addOnSuccessListener(
                    ChildCurvesFragmentDeleteWeightClosure(this, updates)
                )?.addOnFailureListener { fragment.hideLoading() }
            }
            "head" -> {
                updates["headSizes"] = FieldValue.arrayRemove(line?.dateDate as Date)
                fragment.child?.reference?.update(updates)?.addOnSuccessListener(
                    ChildCurvesFragmentDeleteHeadSizeClosure(this, updates)
                )?.addOnFailureListener { fragment.hideLoading() }
            }
            else -> fragment.hideLoading()
        }
    }

}
