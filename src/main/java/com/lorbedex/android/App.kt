package com.lorbedex.android

import android.app.Application
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.managers.Analytics
import java.util.Locale

/*
 * Application: shared settings loaded from Firestore and the analytics bus subscriptions
 */
class App : Application() {

    companion object {
        lateinit var instance: App

        /**
         * Language of the device, key of the localized contents
         */
        val currentLanguage: String
            get() = Locale.getDefault().language

        /**
         * Language used when a content has no translation for the device's one
         */
        const val defaultLanguage = "fr"
    }

    /**
     * Localized names of the POI types, by type
     */
    var POIS: DocumentSnapshot? = null

    /**
     * Localized names of the premature conditions, by type
     */
    var PREMATURE_CONDITIONS: DocumentSnapshot? = null

    override fun onCreate() {
        super.onCreate()
        instance = this

        // analytics
        Analytics.getInstance(this).registerEventBus()

        // settings
        val settings = FirebaseFirestore.getInstance().collection("settings")
        settings.document("pois").get().addOnSuccessListener { POIS = it }
        settings.document("premature_conditions").get().addOnSuccessListener { PREMATURE_CONDITIONS = it }
    }
}
