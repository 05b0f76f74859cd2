/*
 * Runs when an earlier task succeeds and makes two updates, one after the other, on the child's
 * document, each sending the shared `childDataToAdd` map. The first sets "weights" to
 * `updater.date`. Once that succeeds, the same key is replaced with an array union of the entered
 * number. After the second succeeds, the loading indicator is hidden, the dialog closes and the
 * list reloads. A failure at either step only hides the indicator and leaves the dialog open.
 */
package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.ux.GDRInput

internal class ChildCurvesFragmentAddWeightClosure(val updater: ChildCurvesFragmentEditWeightClosure) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        // Saves the date first, then adds the entered value once that update succeeded
        updater.childDataToAdd["weights"] = updater.date
        updater.outer.fragment.child?.reference?.update(updater.childDataToAdd)
                ?.addOnSuccessListener(OnSuccessListener<Void> {
                    // `toFloat` turns text such as "12.5" into 12.5f and throws on text that is
                    // not a number.
                    updater.childDataToAdd["weights"] = FieldValue.arrayUnion(
                            updater.outer.mDialogView.findViewById<GDRInput>(R.id.data_input).getInputText().toFloat()
                    )
                    // Same map as the first update, so any other keys in it are written again.
                    updater.outer.fragment.child?.reference?.update(updater.childDataToAdd)
                            ?.addOnSuccessListener {
                                updater.outer.fragment.superHideLoading()
                                updater.outer.mAlertDialog.dismiss()
                                // Reloads with the fragment's current `type`, so the adapter picks
                                // up the new value.
                                updater.outer.fragment.loadData(updater.outer.fragment.type)
                            }
                            ?.addOnFailureListener {
                                // Leaves the dialog open so the user can retry.
                                updater.outer.fragment.superHideLoading()
                            }
                })
                ?.addOnFailureListener {
                    updater.outer.fragment.superHideLoading()
                }
    }
}
