/*
 * Wraps a ContentValues container as a point-of-interest record through GenericModel, adding key
 * names and text output.
 */
package com.lorbedex.android.models

import android.content.ContentValues

/**
 * POI model
 * @property contentValues Content values container
 */
class PoiModel(contentValues: ContentValues = ContentValues()) : GenericModel(contentValues) {

    companion object {
        const val TYPE = "type"
        const val LOCALIZED_VALUE = "localized_value"
        const val POI_DEFAULT = "poi_default"
    }

    /**
     * Renders the model as its localized value, so any string conversion yields that text.
     */
    override fun toString(): String {
        return getContentValue(LOCALIZED_VALUE)
    }
}
