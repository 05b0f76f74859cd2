/*
 * Reads a child's Firestore document to derive display values and growth and step progress. The
 * age helpers count whole months or days from the birthday with Joda-Time. The growth getters
 * decode flat lists of alternating timestamp and number into date-sorted maps, and the getLast
 * helpers take the newest entry. Step progress is asynchronous: Firestore loads step definitions,
 * these are filtered by the child's age in months and counted per StepModel.SubType against the
 * document's achieved step ids, and the result reaches the caller only through the callback.
 */
package com.lorbedex.android.models

import android.content.ContentValues
import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.R
import com.lorbedex.android.managers.Firestore
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.Months
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.SortedMap

class ChildModel(newContentValues : ContentValues = ContentValues()) : GenericModel(newContentValues) {

    /**
     * The numeric value is what the "sex" field stores.
     */
    enum class Sex(val sex : Int){
        GIRL(0),
        BOY(1)
    }

    companion object {
        const val ID = "id"
        const val BIRTHDAY = "birthday"
        const val FIRSTNAME = "firstname"
        const val GENDER = "sex"
        const val AGE_IN_MONTHS = "age_in_months"
        const val WEIGHTS = "weights"
        const val HEIGHTS = "heights"
        const val HEAD_SIZES = "headSizes"
        const val ACHIEVED_STEPS = "achieved_steps"
        const val COUNTRY_ID = "country_id"
        const val AVATAR_URL = "avatar_url"

        /**
         * The field is read as a Double and truncated. A null snapshot or a missing field counts
         * as BOY (1).
         */
        fun getSex(child: DocumentSnapshot?): Int {
            return child?.getDouble(GENDER)?.toInt() ?: Sex.BOY.sex
        }

        /**
         * Joda counts whole months only, so a birthday of Jan 15 checked on Mar 14 gives 1.
         */
        fun getFormatedAge(context: Context?, birthdate: Date?): String {
            return context?.let {
                val format = it.getString(R.string.computed_age)
                val months = Months.monthsBetween(LocalDate(birthdate), LocalDate(Date()))
                String.format(format, months.months)
            } ?: ""
        }

        /**
         * The context only gates the computation; a null context returns 0 months.
         */
        fun getAge(context: Context?, birthdate: Date?) : Int {
            context?.let {
                val months = Months.monthsBetween(LocalDate(birthdate), LocalDate(Date()))
                return months.months
            }
            return 0
        } 

        /**
         * Same whole-month count as above, taken from the document's birthday field.
         */
        fun getAge(child: DocumentSnapshot?) : Int {
            val months = Months.monthsBetween(LocalDate(child?.getDate(BIRTHDAY)), LocalDate(Date()))
            return months.months
        }  
        
        /**
         * Whole days from the birthday to the given date, negative when the date is earlier.
         */
        fun days(child: DocumentSnapshot?, date:Date): Int {
            val days = Days.daysBetween(LocalDate(child?.getDate(BIRTHDAY)), LocalDate(date))
            return days.days
        }

        /**
         * Produces "firstname - " followed by the formatted month age, or an empty string without
         * a context.
         */
        fun getFormatedName(context: Context?, firstname: String?, birthdate: Date?): String {
            return context?.let {
                val format = it.getString(R.string.computed_age)
                val months = Months.monthsBetween(LocalDate(birthdate), LocalDate(Date()))
                "${firstname} - ${String.format(format, months.months)}"
            } ?: ""
        }

        /**
         * The field is a flat list where even positions hold a Timestamp and the odd position
         * after each holds its value. For example, [t0, 70, t1, 72.5] becomes {t0=70.0, t1=72.5}.
         */
        fun getWeights(child: DocumentSnapshot?): SortedMap<Date, Float> {
            val array = child?.get(WEIGHTS) as ArrayList<*>?
            val map = hashMapOf<Date, Float>()
            array?.let {
                var ind = 0
                var d = Date()
                var f = 0f
                it.forEach {
                    // Even positions are cast to Timestamp and remembered as the key for the next
                    // value.
                    if(ind % 2 == 0)
                        d = (it as com.google.firebase.Timestamp).toDate()
                    else {
                        if (it is Long) {
                            f = it.toFloat()
                        } else if (it is Double) {
                            f = it.toFloat()
                        }
                        // A repeated date overwrites the earlier value for that date.
                        map[d] = f
                    }
                    ind++
                }
            }
            // Sorting by date puts the oldest measurement first, which the getLast helpers rely
            // on.
            return map.toSortedMap()
        }

        /**
         * The last entry of the sorted map is the most recent weight. The result is null when
         * there is no snapshot or no pairs.
         */
        fun getLastWeights(context:Context?, child: DocumentSnapshot?): Map.Entry<Date, Float>?{
            child?.let {
                val map = getWeights(child)
                if(!map.isEmpty()){
                    return map.entries.last()
                }
            }
            return null
        }

        /**
         * Decodes heights with the same alternating timestamp/value layout as getWeights.
         */
        fun getHeights(child: DocumentSnapshot?): SortedMap<Date, Float> {
            val array = child?.get(HEIGHTS) as ArrayList<*>?
            val map = hashMapOf<Date, Float>()
            array?.let {
                var ind = 0
                var d = Date()
                var f = 0f
                it.forEach {
                    if(ind % 2 == 0)
                        d = (it as com.google.firebase.Timestamp).toDate()
                    else {
                        if (it is Long) {
                            f = it.toFloat()
                        } else if (it is Double) {
                            f = it.toFloat()
                        }
                        map[d] = f
                    }
                    ind++
                }
            }
            return map.toSortedMap()
        }

        /**
         * Returns the most recent height by date, or null when none is stored.
         */
        fun getLastHeights(context:Context?, child: DocumentSnapshot?): Map.Entry<Date, Float>?{
            child?.let {
                val map = getHeights(child).toSortedMap()
                if(!map.isEmpty()){
                    return map.entries.last()
                }
            }
            return null
        }

        /**
         * Decodes head sizes with the same alternating timestamp/value layout as getWeights.
         */
        fun getHeadSizes(child: DocumentSnapshot?): SortedMap<Date, Float> {
            val array = child?.get(HEAD_SIZES) as ArrayList<*>?
            val map = hashMapOf<Date, Float>()
            array?.let {
                var ind = 0
                var d = Date()
                var f = 0f
                it.forEach {
                    if(ind % 2 == 0)
                        d = (it as com.google.firebase.Timestamp).toDate()
                    else {
                        if (it is Long) {
                            f = it.toFloat()
                        } else if (it is Double) {
                            f = it.toFloat()
                        }
                        map[d] = f
                    }
                    ind++
                }
            }
            return map.toSortedMap()
        }

        /**
         * Returns the most recent head size by date, or null when none is stored.
         */
        fun getLastHeadSizes(context:Context?, child: DocumentSnapshot?): Map.Entry<Date, Float>?{
            child?.let {
                val map = getHeadSizes(child)
                if(!map.isEmpty()){
                    return map.entries.last()
                }
            }
            return null
        }

        /**
         * Waits for the default step country to load and uses its "uid" as a fallback. The
         * callback runs only after that load completes.
         */
        fun getCountryIdAsync(child: DocumentSnapshot?, callback: (String?)->Unit) {
            var selectedCountry:String? = null
            Firestore.loadDefaultStepCountry{ country ->
                selectedCountry = country?.getContentValue("uid")
                val country_id = child?.getString(COUNTRY_ID)
                // A non-empty country_id on the child overrides the default. A null or empty one
                // keeps the default, which may itself be null.
                if(country_id?.isNotEmpty() == true){
                    selectedCountry = child?.getString(COUNTRY_ID)
                }
                callback(selectedCountry)
            }
        }

        /**
         * Returns the raw field with no default applied, so step loads may receive a null country.
         */
        fun getCountryId(child: DocumentSnapshot?): String? {
            return child?.getString(COUNTRY_ID)
        }

        /**
         * Reports Pair(achieved, eligible) per subtype. A step is eligible when its age_min is at
         * most the child's age in months. For example, 5 eligible steps of which 2 ids appear in
         * achieved_steps give (2, 5).
         */
        fun getAchievedSteps(child: DocumentSnapshot?, callback: (HashMap<String, Pair<Int, Int>>)->Unit) {
            return Firestore.loadSteps(countryId=getCountryId(child)){ steps ->
                val map = hashMapOf<String, Pair< Int, Int>>()
                val stepsForAge = steps.filter { it.getContentValue("age_min").toInt() <= getAge(child) }
                StepModel.SubType.values().forEach {
                    val stepsForAgeSubtype = stepsForAge.filter { supp -> supp.getContentValue("subtype") == it.subType }
                    var achieved = 0
                    (child?.get(ACHIEVED_STEPS) as? ArrayList<String>)?.forEach { uid ->
                        val achievedSteps = stepsForAgeSubtype.filter { stepUid -> stepUid.getContentValue("id") == uid }
                        achieved += achievedSteps.count()
                    }
                    // Every subtype gets an entry, including (0, 0) when no step of that subtype
                    // applies.
                    map[it.subType] = Pair(achieved, stepsForAgeSubtype.count())
                }
                callback(map)
            }
        }

        /**
         * Same counting as getAchievedSteps, but only over steps loaded for the given type.
         */
        fun getAchievedStepsByType(type:String, child: DocumentSnapshot?, callback: (HashMap<String, Pair<Int, Int>>)->Unit) {
            return Firestore.loadStepsByType(type=type, countryId=getCountryId(child)){ steps ->
                val map = hashMapOf<String, Pair< Int, Int>>()
                val stepsForAge = steps.filter { it.getContentValue("age_min").toInt() <= getAge(child) }
                StepModel.SubType.values().forEach {
                    val stepsForAgeSubtype = stepsForAge.filter { supp -> supp.getContentValue("subtype") == it.subType }
                    var achieved = 0
                    (child?.get(ACHIEVED_STEPS) as? ArrayList<String>)?.forEach { uid ->
                        val achievedSteps = stepsForAgeSubtype.filter { stepUid -> stepUid.getContentValue("id") == uid }
                        achieved += achievedSteps.count()
                    }
                    map[it.subType] = Pair(achieved, stepsForAgeSubtype.count())
                }
                callback(map)
            }
        }

        /**
         * Restricts the counts to steps of type "development".
         */
        fun getDevelopmentAchievedStep(child: DocumentSnapshot?, callback: (HashMap<String, Pair<Int, Int>>)->Unit) {
            return getAchievedStepsByType("development", child, callback)
        }

        /**
         * Restricts the counts to steps of type "vaccin".
         */
        fun getVaccinsAchievedStep(child: DocumentSnapshot?, callback: (HashMap<String, Pair<Int, Int>>)->Unit) {
            return getAchievedStepsByType("vaccin", child, callback)
        }
    }
}
