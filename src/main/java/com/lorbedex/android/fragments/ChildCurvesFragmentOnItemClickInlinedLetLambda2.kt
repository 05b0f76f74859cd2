package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.adapters.ChildCurvesAdapter
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

/**
 * Delete a height/weight/headSize object from the child object.
 */
class ChildCurvesFragmentOnItemClickInlinedLetLambda2(
    val mAlertDialog: AlertDialog,
    val fragment: ChildCurvesFragment,
    val line: ChildCurvesAdapter.LineItem?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.showLoading()

        // Remove the entry's date from the matching array of the child object.
        val updates = AtomicReference<HashMap<String, Any>?>(HashMap())
        when (fragment.type) {
            "height" -> {
                updates.get()!!["heights"] = FieldValue.arrayRemove(line?.dateDate as Date)
                fragment.child?.reference?.update(updates.get()!!)?.addOnSuccessListener(
                    ChildCurvesFragmentOnItemClickInlinedLetLambda2x3(this, updates)
                )?.addOnFailureListener { fragment.hideLoading() }
            }
            "weight" -> {
                updates.get()!!["weights"] = FieldValue.arrayRemove(line?.dateDate as Date)
                fragment.child?.reference?.update(updates.get()!!)?.addOnSuccessListener(
                    ChildCurvesFragmentOnItemClickInlinedLetLambda2x1(this, updates)
                )?.addOnFailureListener { fragment.hideLoading() }
            }
            "head" -> {
                updates.get()!!["headSizes"] = FieldValue.arrayRemove(line?.dateDate as Date)
                fragment.child?.reference?.update(updates.get()!!)?.addOnSuccessListener(
                    ChildCurvesFragmentOnItemClickInlinedLetLambda2x5(this, updates)
                )?.addOnFailureListener { fragment.hideLoading() }
            }
            else -> fragment.hideLoading()
        }
    }

}
