/*
 * Holds one section's id, name, type, age bounds and two insertion-ordered maps of models keyed by
 * string.
 */
package com.lorbedex.android.models

import java.util.LinkedHashMap

class SectionObjectContainer(var sectionId: String) {
    var sectionName: String = ""
    var sectionType: String = ""
    /**
     * Both bounds are nullable, yet start at 0 rather than null.
     */
    var ageMin: Int? = 0
    var ageMax: Int? = 0
    var children: LinkedHashMap<String, GenericModel> = LinkedHashMap()
    var subtype: LinkedHashMap<String, GenericModel> = LinkedHashMap()
}
