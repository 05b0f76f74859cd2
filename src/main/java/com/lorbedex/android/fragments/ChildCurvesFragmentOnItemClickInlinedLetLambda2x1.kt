package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import java.util.concurrent.atomic.AtomicReference

/*****************
 * Weights Remove
 *****************/
internal class ChildCurvesFragmentOnItemClickInlinedLetLambda2x1(val removeListener: ChildCurvesFragmentOnItemClickInlinedLetLambda2, private val childDataToRemove: AtomicReference<HashMap<String, Any>?>) : OnSuccessListener<Void> {

    override fun onSuccess(p0: Void?) {
        //Remove old value
        childDataToRemove.get()!!.put("weights", FieldValue.arrayRemove(removeListener.line?.value?.toFloat()?.toDouble() as Double))
        removeListener.fragment.child?.reference?.update(childDataToRemove.get()!!)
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
