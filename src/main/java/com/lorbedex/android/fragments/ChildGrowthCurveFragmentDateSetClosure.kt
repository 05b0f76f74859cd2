/*
 * Formats the picked year, month and day into the GDRInput it was built with. It also keeps the
 * resulting Date, carrying the current time of day, as that view's tag.
 */
package com.lorbedex.android.fragments

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import com.lorbedex.android.libs.DateUtils
import com.lorbedex.android.ux.GDRInput
import java.util.Calendar

internal class ChildGrowthCurveFragmentDateSetClosure(private val view: View?): DatePickerDialog.OnDateSetListener {
    override fun onDateSet(p0: DatePicker?, year: Int, month: Int, day: Int) {
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)

        // The cast throws if the view is null or is not a GDRInput.
        val gdrInput = this.view as GDRInput

        gdrInput.setInputText(DateUtils.calendarToString(cal, "d MMMM yyyy"))
        gdrInput.tag = cal.time
    }
}
