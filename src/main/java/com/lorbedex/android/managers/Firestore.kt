/*
 * Reads reference data from Firestore with one read per call and hands the result to a callback
 * or, for loadStepCountries, resumes a coroutine. On failure the callback functions get an empty
 * result: an empty list, null or an empty map. loadStepCountries instead throws the failure to its
 * caller. Step documents are fetched and then filtered by country on the device through toSteps,
 * and country documents are mapped by toCountry.
 */
package com.lorbedex.android.managers

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.models.CountryStepModel
import com.lorbedex.android.models.StepModel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Reference data read from Firestore: steps, step countries, growth curves
 */
object Firestore {

    /**
     * Steps of a country (all steps when no country is given)
     */
    fun loadSteps(countryId: String?, callback: (List<StepModel>) -> Unit) {
        FirebaseFirestore.getInstance().collection("steps").get()
            .addOnSuccessListener { snapshot -> callback(toSteps(snapshot.documents, countryId)) }
            .addOnFailureListener { callback(emptyList()) }
    }

    /**
     * Steps of a type for a country (all countries when none is given)
     */
    fun loadStepsByType(type: String, countryId: String?, callback: (List<StepModel>) -> Unit) {
        FirebaseFirestore.getInstance().collection("steps").whereEqualTo("type", type).get()
            .addOnSuccessListener { snapshot -> callback(toSteps(snapshot.documents, countryId)) }
            .addOnFailureListener { callback(emptyList()) }
    }

    private fun toSteps(documents: List<DocumentSnapshot>, countryId: String?): List<StepModel> {
        // A null countryId keeps every step. Otherwise a step stays only when its country ids
        // contain countryId, so a step whose ids are null is dropped: with "c1", ids [c0, c1] stay
        // and null goes.
        return documents.map { StepModel(it) }.filter { countryId == null || it.getCountryIds()?.contains(countryId) == true }
    }

    /**
     * Country whose steps apply when a child has none
     */
    fun loadDefaultStepCountry(callback: (CountryStepModel?) -> Unit) {
        // Only the first document flagged is_default is used; if none is found the callback gets
        // null, as it does on failure.
        FirebaseFirestore.getInstance().collection("step_countries").whereEqualTo("is_default", true).get()
            .addOnSuccessListener { snapshot -> callback(snapshot.documents.firstOrNull()?.let { toCountry(it) }) }
            .addOnFailureListener { callback(null) }
    }

    /**
     * All step countries
     */
    suspend fun loadStepCountries(): ArrayList<CountryStepModel> = suspendCoroutine { continuation ->
        FirebaseFirestore.getInstance().collection("step_countries").get()
            .addOnSuccessListener { snapshot -> continuation.resume(ArrayList(snapshot.documents.map { toCountry(it) })) }
            .addOnFailureListener { continuation.resumeWithException(it) }
    }

    private fun toCountry(document: DocumentSnapshot): CountryStepModel {
        val country = CountryStepModel()
        country.setContentValue(CountryStepModel.UID, document.id)
        country.setContentValue(CountryStepModel.NAME, document.getString(CountryStepModel.NAME))
        country.setContentValue(CountryStepModel.CODE, document.getString(CountryStepModel.CODE))
        return country
    }

    /**
     * Reference curve: for each day of age, the values of the 7 reference lines
     */
    fun loadCurves(name: String, callback: (Map<Int, ArrayList<Double>>) -> Unit) {
        FirebaseFirestore.getInstance().collection("curves").document(name).get()
            .addOnSuccessListener { document ->
                val days = document?.get("days") as? HashMap<*, *> ?: HashMap<String, Any>()
                // Day keys are parsed from their string form, so "30" becomes 30, and each value
                // list becomes doubles. A missing or non-map days field yields an empty map.
                callback(days.entries.associate { (day, values) ->
                    day.toString().toInt() to ArrayList((values as List<*>).map { (it as Number).toDouble() })
                })
            }
            .addOnFailureListener { callback(emptyMap()) }
    }
}
