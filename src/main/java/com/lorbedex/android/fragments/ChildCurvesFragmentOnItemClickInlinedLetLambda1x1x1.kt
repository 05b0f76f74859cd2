package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.ux.GDRInput

internal class ChildCurvesFragmentOnItemClickInlinedLetLambda1x1x1(val updater: MeasureDateUpdater) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        // Saves the date first, then adds the entered value once that update succeeded
        updater.childDataToAdd.get()!!["weights"] = updater.date
        updater.validateListener.fragment.child?.reference?.update(updater.childDataToAdd.get()!!)
                ?.addOnSuccessListener(OnSuccessListener<Void> {
                    updater.childDataToAdd.get()!!["weights"] = FieldValue.arrayUnion(
                            updater.validateListener.dialogView.findViewById<GDRInput>(R.id.data_input).inputText.toFloat()
                    )
                    updater.validateListener.fragment.child?.reference?.update(updater.childDataToAdd.get()!!)
                            ?.addOnSuccessListener {
                                updater.validateListener.fragment.superHideLoading()
                                updater.validateListener.alertDialog.dismiss()
                                updater.validateListener.fragment.loadData(updater.validateListener.fragment.type)
                            }
                            ?.addOnFailureListener {
                                updater.validateListener.fragment.superHideLoading()
                            }
                })
                ?.addOnFailureListener {
                    updater.validateListener.fragment.superHideLoading()
                }
    }
}
