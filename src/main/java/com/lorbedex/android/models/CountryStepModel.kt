package com.lorbedex.android.models

import android.content.ContentValues

/**
 * Country model
 * @property uid Step country uid
 * @property name Step country name
 * @property code Step country code
 */
class CountryStepModel(contentValues: ContentValues = ContentValues()): GenericModel(contentValues) {

    companion object {
        const val UID = "uid"
        const val NAME = "name"
        const val CODE = "code"
    }

    override fun toString(): String {
        return getContentValue(NAME)
    }
}
