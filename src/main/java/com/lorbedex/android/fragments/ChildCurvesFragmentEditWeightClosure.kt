/*
 * Runs after an earlier write succeeds. It queues removal of the edited line's old weight from the
 * child's weights array, then updates the child document. Success of that update goes to
 * ChildCurvesFragmentAddWeightClosure, and failure goes to
 * ChildCurvesFragmentEditWeightFailureClosure.
 */
package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue

class ChildCurvesFragmentEditWeightClosure(val outer: ChildCurvesFragmentEditMeasureClosure,
                                                        val childDataToRemove: HashMap<String, Any>,
                                                        val childDataToAdd: HashMap<String, Any>,
                                                        val date: FieldValue) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        childDataToRemove.put("weights", FieldValue.arrayRemove(outer.line?.value?.toFloat()?.toDouble() as Double))

        // With no child reference, nothing is written and neither follow-up runs.
        val docRef = outer.fragment.child?.reference ?: return

        docRef.update(childDataToRemove)?.addOnSuccessListener (
                ChildCurvesFragmentAddWeightClosure(this))?.addOnFailureListener(
                ChildCurvesFragmentEditWeightFailureClosure(this))
    }
}
