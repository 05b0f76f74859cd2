/*
 * Callback that tints an IconicsDrawable with the text_red colour. A null theme reads the colour
 * without theme attributes.
 */
package com.lorbedex.android.adapters

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.lorbedex.android.R
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt

internal class MyChildrenAdapterRewardIconClosure(
    private val context: Context
) : (IconicsDrawable) -> Unit {

    override fun invoke(drawable: IconicsDrawable) {
        drawable.colorInt(
            ResourcesCompat.getColor(
                context.resources,
                R.color.text_red,
                null
            )
        )
    }
}
