/*
 * Holds the field keys of advice category records stored in the ContentValues-backed model. Also
 * turns a stored hex color and a per-language title map into display values.
 */
package com.lorbedex.android.models

import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.util.Log
import com.lorbedex.android.App

class AdviceCategoryModel (newContentValues : ContentValues = ContentValues()) : GenericModel(newContentValues) {
    companion object {
        const val CATEGORY_ID = "category_id"
        const val TITLE = "title"
        const val COLOR = "color"
        const val ICON = "icon"
        const val PRESENTATION = "presentation"

        /**
         * Starts from black and only tries the stored value when a context is given. A leading '#'
         * is added, so "FF8800" parses as #FF8800; any string parseColor rejects keeps black.
         */
        fun getColor(context: Context?, colorStr: String?): Int {
            var color = Color.parseColor("#000000")
            context?.let {
                try {
                    try {
                        color = Color.parseColor("#$colorStr")
                    } catch (e: NumberFormatException) {
                        Log.e("AdviceCategoryModel", e.localizedMessage)
                    }
                } catch (e: Throwable) {
                    // Any other failure keeps the default black color
                }
            }
            return color
        }

        fun getLocalizedTitle(context: Context?, titles: HashMap<String, String>?): String {
            context?.let {
                titles?.let {
                    // Falls back to the default language when the current one is missing. Null
                    // inputs or a missing entry give an empty string.
                    if (it.containsKey(App.currentLanguage)) {
                        return it[App.currentLanguage] ?: ""
                    }else{
                        return titles[App.defaultLanguage] ?: ""
                    }
                }
            }
            return ""
        }
    }
}
