/*
 * Fills two step-count labels in a ChildDetailsFragment from a GenericModel of statistics, as an
 * object usable wherever a (GenericModel) -> Unit callback is expected. Each label shows a plain
 * title when its count is zero or absent, otherwise the count formatted into a template.
 */
package com.lorbedex.android.fragments

import android.content.Context
import android.widget.TextView
import com.lorbedex.android.R
import com.lorbedex.android.models.GenericModel

internal class ChildDetailsFragmentLatestStepProgressClosure(private val context: Context, private val fragment:ChildDetailsFragment) :
    (GenericModel) -> Unit {
    override fun invoke(statistics: GenericModel) {
        // Does nothing while the fragment isn't visible, so the view lookups below are skipped
        // then.
        if (fragment.isVisible) {
            // A missing "last_modification" value counts as 0; a non-numeric string makes toInt
            // throw.
            val currentSteps = (statistics.getContentValue("last_modification") ?: "0").toInt()
            if (currentSteps == 0) {
                fragment.view!!.findViewById<TextView>(R.id.lastest_progress_text).text =
                    context.getString(R.string.steps_today_title)
            } else {
                fragment.view!!.findViewById<TextView>(R.id.lastest_progress_text).text =
                    String.format(context.getString(R.string.steps_title), currentSteps)
            }
            // For example, a "next_modification" of "5" becomes 5, which is formatted into
            // steps_title.
            val nextSteps = (statistics.getContentValue("next_modification") ?: "0").toInt()
            if (nextSteps == 0) {
                fragment.view!!.findViewById<TextView>(R.id.next_step_text).text =
                    context.getString(R.string.steps_today_title)
            } else {
                fragment.view!!.findViewById<TextView>(R.id.next_step_text).text =
                    String.format(context.getString(R.string.steps_title), nextSteps)
            }
        }
    }
}
