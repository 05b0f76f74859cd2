package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.ux.GDRInput

internal class ChildCurvesFragmentOnItemClickInlinedLetLambda1x1x1(val updater: ChildCurvesFragmentOnItemClickInlinedLetLambda1x1) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        // Saves the date first, then adds the entered value once that update succeeded
        updater.childDataToAdd.get()!!["weights"] = updater.date
        updater.outer.fragment.child?.reference?.update(updater.childDataToAdd.get()!!)
                ?.addOnSuccessListener(OnSuccessListener<Void> {
                    updater.childDataToAdd.get()!!["weights"] = FieldValue.arrayUnion(
                            updater.outer.mDialogView.findViewById<GDRInput>(R.id.data_input).getInputText().toFloat()
                    )
                    updater.outer.fragment.child?.reference?.update(updater.childDataToAdd.get()!!)
                            ?.addOnSuccessListener {
                                updater.outer.fragment.superHideLoading()
                                updater.outer.mAlertDialog.dismiss()
                                updater.outer.fragment.loadData(updater.outer.fragment.type)
                            }
                            ?.addOnFailureListener {
                                updater.outer.fragment.superHideLoading()
                            }
                })
                ?.addOnFailureListener {
                    updater.outer.fragment.superHideLoading()
                }
    }
}
