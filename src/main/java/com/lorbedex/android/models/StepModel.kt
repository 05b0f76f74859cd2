/*
 * StepModel holds one step record as string content values in its GenericModel base: an id, a type
 * and subtype, an age range and localized texts. The snapshot constructor reads a Firestore
 * document. For each localized field it takes the text for App.currentLanguage, or else for
 * App.defaultLanguage, and it stores the ages as integer strings. The companion maps each subtype
 * string to a bar-graph position, an icon name and a color resource. The snapshot is kept so
 * getCountryIds can read it later.
 */
package com.lorbedex.android.models

import android.content.ContentValues
import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.App
import com.lorbedex.android.R

class StepModel(contentValues: ContentValues = ContentValues()) : GenericModel(contentValues) {
    /**
     * The type strings are what the constructor copies under TYPE, but it copies the document
     * string as is, without checking it against these values.
     */
    enum class Type(val type: String) {
        DEVELOPMENT("development"),
        VACCIN("vaccin"),
        FOOD("food")
    }

    /**
     * Each subType string keys the three bar-graph maps below, so a subtype string not listed here
     * finds no entry in any of them.
     */
    enum class SubType(val subType: String) {
        SOCIAL("social"),
        VACCIN("vaccin"),
        MOTOR_SKILLS("motorSkills"),
        FINE_MOTOR_SKILLS("fineMotorSkills"),
        LANGAGE("langage"),
        COGNITIVE("cognitive"),
        FOOD("food")
    }

    companion object {
        const val ID = "id"
        const val TYPE = "type"
        const val SUB_TYPE = "subtype"
        const val AGE_MAX = "age_max"
        const val AGE_MIN = "age_min"
        const val TITLE = "title"
        const val COMMENT = "comment"
        const val LINK = "link"
        const val GROUP_TITLE = "group_title"
        const val CHANGE_TRACK = "change_track"
        const val COUNTRY_IDS = "country_ids"

        /**
         * Positions run from 0f to 6f, one per subtype, in the order SubType declares them.
         */
        val BarGraphPositions = mapOf(
                SubType.SOCIAL.subType to 0f,
                SubType.VACCIN.subType to 1f,
                SubType.MOTOR_SKILLS.subType to 2f,
                SubType.FINE_MOTOR_SKILLS.subType to 3f,
                SubType.LANGAGE.subType to 4f,
                SubType.COGNITIVE.subType to 5f,
                SubType.FOOD.subType to 6f
        )

        val BarGraphIconStrings =  mapOf(
                SubType.SOCIAL.subType to "users",
                SubType.VACCIN.subType to "syringe",
                SubType.MOTOR_SKILLS.subType to "walking",
                SubType.FINE_MOTOR_SKILLS.subType to "hand-spock",
                SubType.LANGAGE.subType to "comment",
                SubType.COGNITIVE.subType to "head-side-brain",
                SubType.FOOD.subType to "carrot"
        )

        /**
         * Values are color resource ids that still have to be resolved through resources.
         */
        val BarGraphColors = mapOf(
                SubType.SOCIAL.subType to R.color.subtype_blue,
                SubType.VACCIN.subType to R.color.subtype_green_light,
                SubType.MOTOR_SKILLS.subType to R.color.subtype_pink,
                SubType.FINE_MOTOR_SKILLS.subType to R.color.subtype_orange,
                SubType.LANGAGE.subType to R.color.subtype_purple,
                SubType.COGNITIVE.subType to R.color.subtype_purple_blue,
                SubType.FOOD.subType to R.color.subtype_yellow
        )
    }

    /**
     * Set only by the snapshot constructor, so it stays null for models built from ContentValues.
     */
    private var documentSnapshot: DocumentSnapshot? = null

    constructor(document: DocumentSnapshot) : this() {
        var map: HashMap<String, String>

        this.documentSnapshot = document

        // The id comes from the document's own id, not from a field inside it.
        this.setContentValue(ID, document.id)

        // format group title
        map = document.get(GROUP_TITLE) as HashMap<String, String>
        // Each localized field must exist as a map, or the cast above throws. If neither language
        // key is present, the value stays unset.
        if (map.containsKey(App.currentLanguage))
            this.setContentValue(GROUP_TITLE, map[App.currentLanguage])
        else if (map.containsKey(App.defaultLanguage))
            this.setContentValue(GROUP_TITLE, map[App.defaultLanguage])

        // format title
        map = document.get(TITLE) as HashMap<String, String>
        if (map.containsKey(App.currentLanguage))
                this.setContentValue(TITLE, map[App.currentLanguage])
        else if (map.containsKey(App.defaultLanguage))
                this.setContentValue(TITLE, map[App.defaultLanguage])

        // format comment
        map = document.get(COMMENT) as HashMap<String, String>
        if (map.containsKey(App.currentLanguage))
            this.setContentValue(COMMENT, map[App.currentLanguage])
        else if (map.containsKey(App.defaultLanguage))
            this.setContentValue(COMMENT, map[App.defaultLanguage])

        // format link
        map = document.get(LINK) as HashMap<String, String>
        if (map.containsKey(App.currentLanguage))
                this.setContentValue(LINK, map[App.currentLanguage])
        else if (map.containsKey(App.defaultLanguage))
                this.setContentValue(LINK, map[App.defaultLanguage])

        // Ages are read as doubles and truncated, so 5.7 is stored as "5". A missing field is
        // stored as null.
        this.setContentValue(AGE_MAX, document.getDouble(AGE_MAX)?.toInt()?.toString())
        this.setContentValue(AGE_MIN, document.getDouble(AGE_MIN)?.toInt()?.toString())
        this.setContentValue(CHANGE_TRACK, document.getString(CHANGE_TRACK))
        this.setContentValue(TYPE, document.getString(TYPE))
        this.setContentValue(SUB_TYPE, document.getString(SUB_TYPE))
    }

    /**
     * Returns null when there is no snapshot, or when the field is not a list.
     */
    fun getCountryIds(): ArrayList<String>? {
        return this.documentSnapshot?.get(COUNTRY_IDS) as? ArrayList<String>
    }
}
