/*
 * Saves one measurement from a dialog to the child's document in two chained Firestore updates.
 * The date comes from the today_date input's tag and the values from the weight, height and
 * head-size inputs. Only after both updates succeed is the dialog closed and an OnSaveMeasure
 * event posted on KBus. The loading indicator is hidden again on validation failure, on a missing
 * child, or when an update finishes.
 */
package com.lorbedex.android.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import cafe.adriel.kbus.KBus
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.events.OnSaveMeasure
import com.lorbedex.android.extensions.toast
import com.lorbedex.android.libs.DateUtils
import com.lorbedex.android.ux.GDRInput
import java.util.Date

internal class ChildGrowthCurveFragmentSaveMeasureClosure (
    val dialogView: View,
    val alertDialog: AlertDialog,
    private val fragment: ChildGrowthCurveFragment
): View.OnClickListener {
    override fun onClick(view: View) {
        this.fragment.showLoading()
        // The toFloat calls below assume every input parses, and they throw NumberFormatException
        // otherwise.
        if (fragment.isFormValid(this.dialogView)) {
            this.fragment.showLoading()
            val today = (this.dialogView.findViewById<GDRInput>(R.id.today_date)).tag
            val dateForm = FieldValue.arrayUnion(today)

            val childDateData = hashMapOf(
                "weights" to dateForm,
                "heights" to dateForm,
                "headSizes" to dateForm
            )
            // each array alternates dates and values: appended whole, as arrayUnion drops a date or value already stored
            val childValueData = hashMapOf(
                "weights" to (fragment.child?.get("weights") as? List<*> ?: listOf<Any>()) + today +
                    (this.dialogView.findViewById<GDRInput>(R.id.weight_input)).getInputText().toFloat(),
                "heights" to (fragment.child?.get("heights") as? List<*> ?: listOf<Any>()) + today +
                    (this.dialogView.findViewById<GDRInput>(R.id.height_input)).getInputText().toFloat(),
                "headSizes" to (fragment.child?.get("headSizes") as? List<*> ?: listOf<Any>()) + today +
                    (this.dialogView.findViewById<GDRInput>(R.id.head_size_input)).getInputText().toFloat()
            )

            // These are the bare values with no dates, sent only in the event. The inputs are
            // parsed a second time here.
            val childValueDataRaw: HashMap<String, Float>  = hashMapOf(
                "weights" to (this.dialogView.findViewById<GDRInput>(R.id.weight_input)).getInputText().toFloat(),
                "heights" to (this.dialogView.findViewById<GDRInput>(R.id.height_input)).getInputText().toFloat(),
                "headSizes" to (this.dialogView.findViewById<GDRInput>(R.id.head_size_input)).getInputText().toFloat(),
            )

            if (fragment.child != null) {
                // The measurement date is stored first, the measured values only once that succeeded
                fragment.child?.reference?.update(childDateData)
                    ?.addOnSuccessListener {
                        // This overwrites each array with the list from fragment.child plus date
                        // and value. For example, stored weights [d1, 3.2] with date d2 and input
                        // 4.1 become [d1, 3.2, d2, 4.1]. The list is as last read, so the dates
                        // added by the first update are replaced.
                        fragment.child?.reference?.update(childValueData)
                            ?.addOnSuccessListener {
                                fragment.hideLoading()
                                alertDialog.dismiss()
                                // The !! throws if reformatDate returns null for the tagged date.
                                KBus.post(
                                    OnSaveMeasure(
                                        DateUtils.reformatDate((dialogView.findViewById<GDRInput>(R.id.today_date)).tag as Date, "M d yy")!!,
                                        childValueDataRaw
                                    )
                                )
                            }
                            ?.addOnFailureListener {
                                fragment.hideLoading()
                                fragment.context?.toast(message = it.localizedMessage)
                            }
                    }
                    ?.addOnFailureListener(object: OnFailureListener {
                        override fun onFailure(e: Exception) {
                            fragment.hideLoading()
                            fragment.context?.toast(message = e.localizedMessage)
                        }
                    })
            } else {
                // With no child loaded nothing is saved and the dialog stays open.
                fragment.hideLoading()
            }
        } else {
            // The dialog stays open so the missing fields can be filled in.
            fragment.hideLoading()
            fragment.context?.toast(message = fragment.getString(R.string.error_msg_fill_in_all_mandatory_fields))
        }
    }
}
