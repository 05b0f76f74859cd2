/*
 * Wraps a ContentValues container as a user record through GenericModel, adding only field key
 * names.
 */
package com.lorbedex.android.models

import android.content.ContentValues

/**
 * User model
 * @property contentValues Content values container
 */
class UserModel (contentValues: ContentValues = ContentValues()) : GenericModel(contentValues) {

    /**
     * Some stored keys differ from their constant names, e.g. ZIPCODE reads "postal_code" and
     * GENDER reads "sex".
     */
    companion object {
        const val AUTHENTICATION_ID = "authentication_id"
        const val FIRSTNAME = "firstname"
        const val LASTNAME = "lastname"
        const val CITY = "city"
        const val ZIPCODE = "postal_code"
        const val EMAIL = "email"
        const val GENDER = "sex"
        const val BIRTHDAY = "birthday"
        const val MESSAGING_TOKENS = "messaging_tokens"
        const val CURVE_MODEL = "curve_model"
    }
}
