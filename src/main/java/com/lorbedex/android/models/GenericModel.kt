/*
 * Holds a ContentValues map of string keys to values, built from a given ContentValues, a
 * JSONObject or a JSONArray of key/value objects. Reads return an empty string for a missing key,
 * and writes skip null keys or values.
 */
package com.lorbedex.android.models

import android.content.ContentValues
import android.content.Context
import com.lorbedex.android.App
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Generic Model
 * @property contentValues Content values container
 * @property getContentValue Returns a String value from a key
 * @property setContentValue Sets a value for a key
 * @property getLocalizedContent Returns a value for the current selected language
 */
open class GenericModel(private var contentValues: ContentValues = ContentValues()) {

    constructor(jsonObject: JSONObject): this() {
        contentValues = ContentValues(jsonObject.length())
        // Each JSON value is stored as its string form, so typed values are read back as text.
        for(key in jsonObject.keys()) {
            contentValues.put(key, jsonObject.optString(key, ""))
        }
    }

    companion object {
        const val KEY = "key"
        const val VALUE = "value"
        fun getLocalizedContent(context: Context?, contents: Map<*, *>?): String {
            // Uses the current language's entry if present, otherwise the default language's; a
            // missing or non-String entry gives an empty string.
            return if(context == null || contents == null) "" else contents[if(contents.containsKey(App.currentLanguage)) App.currentLanguage else App.defaultLanguage] as? String ?: ""
        }
    }

    constructor(jsonArray: JSONArray, key: String = KEY, value: String = VALUE) : this() {
        contentValues = ContentValues(jsonArray.length())
        for(i in 0 until jsonArray.length()) {
            val json = jsonArray.getJSONObject(i)
            // A later element with the same key overwrites an earlier one; e.g.
            // [{"key":"a","value":"1"}] stores a mapped to "1".
            contentValues.put(json.optString(key, ""), json.optString(value, ""))
        }
    }

    fun getContentValue(key: String): String {
        return if(contentValues.containsKey(key)) contentValues.getAsString(key) else ""
    }

    fun setContentValue(key: String?, value: String?) {
        if(key != null && value != null) {
            contentValues.put(key, value)
        }
    }

    fun getKeySet(): Set<String> {
        return contentValues.keySet()
    }
}
