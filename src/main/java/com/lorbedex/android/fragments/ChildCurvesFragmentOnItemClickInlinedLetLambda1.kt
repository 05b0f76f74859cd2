package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.adapters.ChildCurvesAdapter
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.ux.GDRInput
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class ChildCurvesFragmentOnItemClickInlinedLetLambda1(val mDialogView: View,
                            val mAlertDialog: AlertDialog,
                            val fragment: ChildCurvesFragment,
                            val line: ChildCurvesAdapter.LineItem?) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.showLoading()

        if (fragment.isFormValid(mDialogView)) {
            fragment.showLoading()

            val dateTimestamp = FieldValue.arrayUnion(mDialogView.findViewById<GDRInput>(R.id.data_date).tag)

            //Data to save
            val childDataToSave = AtomicReference<HashMap<String, Any>?>(HashMap())

            //Data to remove
            val childDataToRemove = AtomicReference<HashMap<String, Any>?>(HashMap())

            when (fragment.type) {
                "weight" -> {
                    childDataToSave.get()!!.put("weights", FieldValue.arrayRemove(line?.dateDate as Date))
                    fragment.child?.reference?.update(childDataToSave.get()!!)?.addOnSuccessListener(ChildCurvesFragmentOnItemClickInlinedLetLambda1x1(this, childDataToSave, childDataToRemove, dateTimestamp))?.addOnFailureListener {
                        fragment.hideLoading()
                    }
                }

                "height" -> {
                    childDataToSave.get()!!.put("heights", FieldValue.arrayRemove(line?.dateDate as Date))
                    fragment.child?.reference?.update(childDataToSave.get()!!)?.addOnSuccessListener(ChildCurvesFragmentOnItemClickInlinedLetLambda1x3(this, childDataToSave, childDataToRemove, dateTimestamp))?.addOnFailureListener {
                        fragment.hideLoading()
                    }
                }

                "head" -> {
                    childDataToSave.get()!!.put("headSizes", FieldValue.arrayRemove(line?.dateDate as Date))
                    fragment.child?.reference?.update(childDataToSave.get()!!)?.addOnSuccessListener(ChildCurvesFragmentOnItemClickInlinedLetLambda1x5(this, childDataToSave, childDataToRemove, dateTimestamp))?.addOnFailureListener {
                        fragment.hideLoading()
                    }
                }

                else -> fragment.hideLoading()
            }
        } else {
            fragment.hideLoading()
            fragment.context?.toast(message = fragment.getString(R.string.error_msg_fill_in_all_mandatory_fields))
        }
    }
}
