package com.lorbedex.android.models

import android.content.ContentValues

/**
 * Tag model
 * @property contentValues Content values container
 */
class TagModel(contentValues: ContentValues = ContentValues()) : GenericModel(contentValues) {

    companion object {
        const val TITLE = "title"
        const val IS_MAIN = "is_main"
        const val SELECTED = "selected"
    }
}
