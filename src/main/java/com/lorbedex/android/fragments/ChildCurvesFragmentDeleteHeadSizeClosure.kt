/*
 * Runs after an earlier Firestore update succeeds and removes the selected line's value from the
 * child's headSizes array, then closes the dialog and reloads the curve.
 */
package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue

internal class ChildCurvesFragmentDeleteHeadSizeClosure(val removeListener: ChildCurvesFragmentDeleteMeasureClosure, private val childDataToRemove: HashMap<String, Any>) : OnSuccessListener<Void> {

    override fun onSuccess(p0: Void?) {
        //Remove old value
        childDataToRemove.put("headSizes", FieldValue.arrayRemove(removeListener.line?.value?.toFloat()?.toDouble() as Double))
        removeListener.fragment.child?.reference?.update(childDataToRemove)
                ?.addOnSuccessListener {
                    removeListener.fragment.hideLoading()
                    removeListener.mAlertDialog.dismiss()

                    //Refresh data
                    removeListener.fragment.loadData(removeListener.fragment.type)
                }
                ?.addOnFailureListener {
                    removeListener.fragment.hideLoading()
                }
    }
}
