package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import java.util.concurrent.atomic.AtomicReference

class ChildCurvesFragmentOnItemClickInlinedLetLambda1x1(val outer: ChildCurvesFragmentOnItemClickInlinedLetLambda1,
                                                        val childDataToRemove: AtomicReference<HashMap<String, Any>?>,
                                                        val childDataToAdd: AtomicReference<HashMap<String, Any>?>,
                                                        val date: FieldValue) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        childDataToRemove.get()!!.put("weights", FieldValue.arrayRemove(outer.line?.value?.toFloat()?.toDouble() as Double))

        val docRef = outer.fragment.child?.reference ?: return

        docRef.update(childDataToRemove.get()!!)?.addOnSuccessListener (
                ChildCurvesFragmentOnItemClickInlinedLetLambda1x1x1(this))?.addOnFailureListener(
                ChildCurvesFragmentOnItemClickInlinedLetLambda1x1x2(this))
    }
}
