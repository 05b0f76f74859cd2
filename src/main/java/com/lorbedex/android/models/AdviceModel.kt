/*
 * Defines the field keys of an advice record over the ContentValues-backed model and formats the
 * record's age range for display.
 */
package com.lorbedex.android.models

import android.content.ContentValues
import android.content.Context
import com.lorbedex.android.R

class AdviceModel (newContentValues : ContentValues = ContentValues()) : GenericModel(newContentValues) {
    companion object {
        const val CATEGORY_ID = "category_id"
        const val TITLE = "title"
        const val IMAGE_FULL = "image_full"
        const val IMAGE_SMALL = "image_small"
        const val ALPHABETIC_FILTER = "alphabetic_filter"
        const val TEXT = "text"
        const val AGE_MIN = "age_min"
        const val AGE_MAX = "age_max"
        const val DISPLAY_AGE = "display_age"
        const val LINK = "link"
        const val SHARE_TEXT = "share_text"
        const val SHARE_URL = "share_url"

        /**
         * Fills the computed_age resource with "min-max", so 3 and 12 give "3-12". Null bounds are
         * printed as "null", and a null context yields an empty string.
         */
        fun getAge(context: Context?, min: Int?, max: Int?): String {
            return context?.let {
                val format = it.getString(R.string.computed_age)
                String.format(format, "$min-$max")
            } ?: ""
        }
    }
}
