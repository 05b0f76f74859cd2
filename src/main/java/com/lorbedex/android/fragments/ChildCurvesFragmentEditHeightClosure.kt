/*
 * Runs after an earlier Firestore task succeeds and swaps one entry of the child's heights array
 * in three updates, each started from the previous one's success listener. The old value comes
 * from the outer closure's selected line and the new one from its dialog input. Only full success
 * dismisses the dialog and reloads.
 */
package com.lorbedex.android.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.ux.GDRInput

class ChildCurvesFragmentEditHeightClosure(val outer: ChildCurvesFragmentEditMeasureClosure,
                                                        val childDataToRemove: HashMap<String, Any>,
                                                        val childDataToAdd: HashMap<String, Any>,
                                                        val date: FieldValue) : OnSuccessListener<Void>
{
    override fun onSuccess(v: Void?) {
        // The old value is widened through Float to Double, and only array elements equal to that
        // double are removed.
        childDataToRemove.put("heights", FieldValue.arrayRemove(outer.line?.value?.toFloat()?.toDouble() as Double))

        // Each stage re-reads the child's reference and quietly stops the chain if it is null.
        val docRef = outer.fragment.child?.reference ?: return

        // Three chained updates: remove the old value, store the date, then add the entered value
        docRef.update(childDataToRemove)?.addOnSuccessListener {
            childDataToAdd.put("heights", date)

            val dateDocRef = outer.fragment.child?.reference ?: return@addOnSuccessListener

            dateDocRef.update(childDataToAdd)?.addOnSuccessListener {
                // The input text is parsed only here, after two writes have already succeeded. The
                // arrayUnion replaces the date under the same key.
                childDataToAdd.put("heights", FieldValue.arrayUnion(outer.mDialogView.findViewById<GDRInput>(R.id.data_input).getInputText().toFloat()))

                val inputDocRef = outer.fragment.child?.reference ?: return@addOnSuccessListener

                inputDocRef.update(childDataToAdd)?.addOnSuccessListener {
                    outer.fragment.hideLoading()
                    outer.mAlertDialog.dismiss()
                    // Reloads with the fragment's current type so the shown curve reflects all
                    // three writes.
                    outer.fragment.loadData(outer.fragment.type)
                }?.addOnFailureListener {
                    outer.fragment.hideLoading()
                }
            }?.addOnFailureListener {
                outer.fragment.hideLoading()
            }
        }?.addOnFailureListener {
            outer.fragment.hideLoading()
        }
    }
}
