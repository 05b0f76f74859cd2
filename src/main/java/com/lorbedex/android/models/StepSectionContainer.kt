package com.lorbedex.android.models

import java.util.ArrayList

/**
 * Step section container model
 * @property sectionType Section type
 * @property sectionName Section name
 * @property children List of models for that section
 * @property percentage Optional percentage
 */
class StepSectionContainer {
    var sectionName: String = ""
    var sectionType: String = ""
    var percentage: Float? = 0.0f
    var children: ArrayList<GenericModel> = ArrayList()
}
