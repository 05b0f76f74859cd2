/*
 * Forwards app events from the KBus event bus to Firebase Analytics, as logged events or as the
 * user id. registerEventBus subscribes each private handler. Each handler builds a Bundle from its
 * event and logs it through the one FirebaseAnalytics instance the class holds. Some handlers use
 * literal event names "admin" or "usage" with a "name" parameter; others take event and parameter
 * names from the nested enums' type strings. Nothing is forwarded until registerEventBus has been
 * called.
 */
package com.lorbedex.android.managers

import android.content.Context
import android.os.Bundle
import cafe.adriel.kbus.KBus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.lorbedex.android.App
import com.lorbedex.android.events.OnAccountEdited
import com.lorbedex.android.events.OnAdviceClick
import com.lorbedex.android.events.OnChildAdded
import com.lorbedex.android.events.OnChildEdited
import com.lorbedex.android.events.OnExternalLinkClicked
import com.lorbedex.android.events.OnLoginSuccess
import com.lorbedex.android.events.OnMenuWhereToGo
import com.lorbedex.android.events.OnSaveMeasure
import com.lorbedex.android.events.OnStepCompleted
import com.lorbedex.android.libs.SingletonHolder
import com.lorbedex.android.models.CurveModel
import com.lorbedex.android.models.GenericModel

class Analytics private constructor(context: Context) {

    /**
     * The companion is built from a reference to the private constructor, so outside code reaches
     * an instance through the companion and not by calling the constructor.
     */
    companion object : SingletonHolder<Analytics, Context>(::Analytics)

    /**
     * Each type string is the event name sent to Firebase; within this class only PageView and
     * Curve are passed to logEvent.
     */
    enum class Names(val type: String) {
        Admin("lorbedex_admin"),
        Usage("lorbedex_usage"),
        Error("lorbedex_error"),
        Curve("lorbedex_curve"),
        ViewProduct("lorbedex_view_product"),
        PageView("lorbedex_page_view"),
        CallToAction("lorbedex_cta"),
        CompletedStep("lorbedex_completed_step"),
        AddChild("lorbedex_add_child"),
        ChangeChild("lorbedex_change_child"),
        UpdateCoachingRating("lorbedex_update_coaching_rating"),
        ExternalLink("lorbedex_external_link"),
        ChangeCurve("lorbedex_change_curve")
    }

    enum class Parameters(val type: String) {
        UserID("user_id")
    }

    /**
     * Keys of the bundle that onSaveMeasure logs under Names.Curve; each event carries one
     * measurement in Value, and CurveType tells which kind it is.
     */
    enum class CurveParameters(val type: String) {
        CurveType("curve_type"),
        Date("date"),
        Weight("weight"),
        Head("head"),
        Height("height"),
        Value("value")
    }

    enum class PageViewParameters(val type: String) {
        Name("name"),
        ChildId("child_id"),
        Url("url"),
        Title("title"),
        CoachingAdviceId("coaching_advice_id"),
        CoachingSummary("coaching_summary"),
        CoachingAgesId("coaching_ages_id"),
        CoachingPracticeId("coaching_pratice_id"),
        CoachingCategoryId("coaching_category_id")
    }

    enum class PageViewNames(val type: String) {
        AdviceDetails("advice_details"),
        Map("map"),
        CoachingAdvice("coaching_advice"),
        CoachingSubscription("coaching_subscription"),
        CoachingSummary("coaching_summary"),
        CoachingSublist("coaching_sublist"),
        CoachingCategory("coaching_category"),
        CoachingPractice("coaching_practice")
    }

    enum class CallToActionParameters(val type: String) {
        Name("name"),
        ProductId("product_id")
    }

    enum class CompletedParameters(val type: String) {
        ChildId("child_id"),
        StepId("step_id"),
        StepValue("step_value")
    }

    enum class ChangeChildParameters(val type: String) {
        ChildId("child_id")
    }

    enum class UpdateCoachingRatingParameters(val type: String) {
        ChildId("child_id"),
        AdviceId("advice_id")
    }

    enum class ExternalLink(val type: String) {
        Link("link")
    }


    /**
     * Created from the constructor's context; every handler logs through this one instance.
     */
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Each handler is subscribed with this instance as the subscriber; the event type each one
     * receives comes from its parameter type.
     */
    fun registerEventBus() {
        KBus.subscribe(this, ::onLoginSuccess)
        KBus.subscribe(this, ::onAddChild)
        KBus.subscribe(this, ::onEditChild)
        KBus.subscribe(this, ::onAccountEdited)
        KBus.subscribe(this, ::onExternalLinkClick)
        KBus.subscribe(this, ::onStepCompleted)
        KBus.subscribe(this, ::onAdviceClick)
        KBus.subscribe(this, ::onMenuWhereToGo)
        KBus.subscribe(this, ::onSaveMeasure)
    }

    private fun onLoginSuccess(event: OnLoginSuccess) {
        // Sets the user id on Firebase Analytics and logs no event.
        firebaseAnalytics.setUserId(event.uid)
    }

    private fun onAddChild(event: OnChildAdded) {
        // The event's fields are not read, so every child addition logs the same fixed bundle.
        val bundle = Bundle()
        bundle.putString("name", "add_child")
        firebaseAnalytics.logEvent("admin", bundle)
    }

    private fun onEditChild(event: OnChildEdited) {
        val bundle = Bundle()
        bundle.putString("name", "change_child")
        bundle.putString("child_id", event.childId)
        firebaseAnalytics.logEvent("admin", bundle)
    }

    private fun onAccountEdited(event: OnAccountEdited) {
        val bundle = Bundle()
        bundle.putString("name", "change_account")
        firebaseAnalytics.logEvent("admin", bundle)
    }

    /**
     * The clicked URL goes under "link" in a "usage" event, next to the fixed name
     * "external_link".
     */
    private fun onExternalLinkClick(event: OnExternalLinkClicked) {
        val bundle = Bundle()
        bundle.putString("name", "external_link")
        bundle.putString("link", event.url)
        firebaseAnalytics.logEvent("usage", bundle)
    }

    private fun onStepCompleted(event: OnStepCompleted) {
        val bundle = Bundle()
        bundle.putString("name", "completed_step")
        bundle.putString("child_id", event.childId)
        bundle.putString("step_id", event.stepId)
        // stepValue is logged as a boolean, not a string.
        bundle.putBoolean("step_value", event.stepValue)
        firebaseAnalytics.logEvent("usage", bundle)
    }

    private fun onAdviceClick(event: OnAdviceClick) {
        // The safe casts give null when advice is null, the key is missing or the value is not a
        // HashMap; that null is still passed to getLocalizedContent.
        val link = event.advice?.get("link") as? HashMap<*, *>
        val title = event.advice?.get("title") as? HashMap<*, *>
        val bundle = Bundle()
        // The uid is null when no user is signed in, and putString then stores a null value under
        // user_id.
        bundle.putString(Parameters.UserID.type, FirebaseAuth.getInstance().currentUser?.uid)
        bundle.putString(PageViewParameters.Name.type, PageViewNames.AdviceDetails.type)
        bundle.putString(PageViewParameters.Url.type, GenericModel.getLocalizedContent(App.instance.applicationContext, link))
        bundle.putString(PageViewParameters.Title.type, GenericModel.getLocalizedContent(App.instance.applicationContext, title))
        firebaseAnalytics.logEvent(Names.PageView.type, bundle)
    }

    /**
     * Logs a page view named "map" that carries only the user id.
     */
    private fun onMenuWhereToGo(onMenuWhereToGo: OnMenuWhereToGo) {
        val bundle = Bundle()
        bundle.putString(Parameters.UserID.type, FirebaseAuth.getInstance().currentUser?.uid)
        bundle.putString(PageViewParameters.Name.type, PageViewNames.Map.type)
        firebaseAnalytics.logEvent(Names.PageView.type, bundle)
    }

    private fun onSaveMeasure(onSaveMeasure: OnSaveMeasure) {
        // One bundle is reused for three Curve events: weight, then height, then head size.
        // clear() empties it before each refill.
        var bundle = Bundle()
        bundle.putString(Parameters.UserID.type, FirebaseAuth.getInstance().currentUser?.uid)
        bundle.putString(CurveParameters.CurveType.type, CurveModel.Type.WEIGHT.type)
        bundle.putString(CurveParameters.Date.type, onSaveMeasure.date)
        // A missing key logs 0F instead of leaving the value out. For example, a value map holding
        // only heights = 50F logs weight 0, height 50 and head 0.
        bundle.putFloat(CurveParameters.Value.type, onSaveMeasure.value["weights"] ?: 0F)
        firebaseAnalytics.logEvent(Names.Curve.type, bundle)
        bundle.clear()
        bundle.putString(Parameters.UserID.type, FirebaseAuth.getInstance().currentUser?.uid)
        bundle.putString(CurveParameters.CurveType.type, CurveModel.Type.HEIGHT.type)
        bundle.putString(CurveParameters.Date.type, onSaveMeasure.date)
        bundle.putFloat(CurveParameters.Value.type, onSaveMeasure.value["heights"] ?: 0F)
        firebaseAnalytics.logEvent(Names.Curve.type, bundle)
        bundle.clear()
        bundle.putString(Parameters.UserID.type, FirebaseAuth.getInstance().currentUser?.uid)
        bundle.putString(CurveParameters.CurveType.type, CurveModel.Type.HEAD.type)
        bundle.putString(CurveParameters.Date.type, onSaveMeasure.date)
        // The head event reads the "headSizes" key, while CurveType is set from
        // CurveModel.Type.HEAD.
        bundle.putFloat(CurveParameters.Value.type, onSaveMeasure.value["headSizes"] ?: 0F)
        firebaseAnalytics.logEvent(Names.Curve.type, bundle)
    }

}
