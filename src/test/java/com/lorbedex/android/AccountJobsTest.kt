/*
 * Robolectric tests that drive the account screens through MainActivity as a user would: settings
 * links, account editing, password change, logout and account deletion, push messages and
 * analytics. settings() and editAccount() build on startMain from AppTestBase. They navigate by
 * clicks and check the fragment in the container at each step. After actions that write to
 * Firestore or authentication, idle() runs the main looper so their listeners have run before the
 * assertions.
 */
package com.lorbedex.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatSpinner
import cafe.adriel.kbus.KBus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.lorbedex.android.activities.LoginActivity
import com.lorbedex.android.activities.MainActivity
import com.lorbedex.android.events.OnChildAdded
import com.lorbedex.android.events.OnChildEdited
import com.lorbedex.android.events.OnMenuWhereToGo
import com.lorbedex.android.events.OnSaveMeasure
import com.lorbedex.android.events.OnStepCompleted
import com.lorbedex.android.fragments.EditAccountFragment
import com.lorbedex.android.fragments.MyChildrenFragment
import com.lorbedex.android.fragments.PreferencesFragment
import com.lorbedex.android.fragments.ResetPasswordFragment
import com.lorbedex.android.fragments.ResetPasswordSuccessFragment
import com.lorbedex.android.fragments.SettingsFragment
import com.lorbedex.android.models.CountryStepModel
import com.lorbedex.android.notifications.MyFirebaseMessagingService
import com.lorbedex.android.ux.GDRInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountJobsTest : AppTestBase() {

    /** Main started, the settings opened from the children list. */
    private fun settings(): MainActivity {
        val main = startMain()
        // On the children list the left toolbar icon opens settings.
        main.current()!!.requireView().click(R.id.toolbar_ic_left)
        assertTrue(main.current() is SettingsFragment)
        return main
    }

    private fun editAccount(): MainActivity {
        val main = settings()
        main.current()!!.requireView().click(R.id.info_layout)
        assertTrue(main.current() is EditAccountFragment)
        return main
    }

    @Test
    fun editAccountIsPrefilledAndSaved() {
        val main = editAccount()
        val view = main.current()!!.requireView()
        // Prefilled from the user that signIn writes: Anna as firstname, and sex 0 shown as the
        // civility_mam choice. The email comes from the auth account.
        assertEquals("Anna", view.findViewById<GDRInput>(R.id.firstname).getInputText())
        assertEquals("parent@example.org", view.findViewById<GDRInput>(R.id.email).getInputText())
        assertTrue(view.findViewById<RadioButton>(R.id.civility_mam).isChecked)

        // A blank city, a mandatory field, makes save stop with the toast.
        view.input(R.id.city, "")
        view.click(R.id.toolbar_ic_right)
        assertEquals(main.getString(R.string.error_msg_fill_in_all_mandatory_fields), ShadowToast.getTextOfLatestToast())

        view.input(R.id.city, "Genève")
        view.click(R.id.toolbar_ic_right)
        idle()
        assertEquals("Genève", user().getString("city"))
        // Exactly one change_account event, so the refused save logged none.
        assertEquals(1, logged("change_account").size)
    }

    @Test
    fun settingsOpenPreferencesContactAndTermsLinks() {
        // Registers an activity for ACTION_VIEW on https, geo, tel and mailto so the link clicks
        // below find an app.
        handle(Intent.ACTION_VIEW)
        val main = settings()
        main.current()!!.requireView().click(R.id.contact_layout)
        // The mail intent is wrapped in a chooser whose EXTRA_INTENT holds it; the part after
        // mailto: is the address.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("contact@company.example", mail.data!!.schemeSpecificPart)

        main.current()!!.requireView().click(R.id.general_condition)
        // This link is started through the application, so it is read from the application's
        // shadow.
        assertEquals("https://company.example/conditions/", shadowOf(main.application).nextStartedActivity.dataString)
        main.current()!!.requireView().click(R.id.rgpd_condition)
        main.current()!!.requireView().click(R.id.legal_condition)
        // Each of the three links logs one external_link event with its url, in click order.
        assertEquals(listOf("https://company.example/conditions/", "https://company.example/politique-de-confidentialite/",
            "https://company.example/mentions-legales/"), logged("external_link").map { it.getString("link") })

        // The left icon on settings goes back to the children list, where the same icon opens
        // settings again before preferences.
        main.current()!!.requireView().click(R.id.toolbar_ic_left)
        assertTrue(main.current() is MyChildrenFragment)
        main.current()!!.requireView().click(R.id.toolbar_ic_left)
        main.current()!!.requireView().click(R.id.pref_layout)
        assertTrue(main.current() is PreferencesFragment)
        val spinner = main.current()!!.requireView().findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner)
        // The preferences screen opens with the step country whose toString is OMS selected.
        assertEquals("OMS", (spinner.selectedItem as CountryStepModel).toString())
    }

    @Test
    fun changePasswordNeedsTheCurrentOne() {
        val main = editAccount()
        main.current()!!.requireView().click(R.id.action_reset_password)
        assertTrue(main.current() is ResetPasswordFragment)
        val view = main.current()!!.requireView()
        view.click(R.id.action_change_password)
        assertEquals(main.getString(R.string.error_msg_fill_in_all_mandatory_fields), ShadowToast.getTextOfLatestToast())

        view.input(R.id.actual_password, "wrong1")
        view.input(R.id.new_password, "secret2")
        view.click(R.id.action_change_password)
        idle()
        // A wrong current password shows the authentication error's message as the toast.
        assertEquals("The password is invalid.", ShadowToast.getTextOfLatestToast())

        view.input(R.id.actual_password, "secret1")
        view.input(R.id.new_password, "abc")
        view.click(R.id.action_change_password)
        idle()
        // The current password is right but the new one is under 6 characters, so the auth error
        // is shown and the screen stays.
        assertEquals("The given password is invalid. [ Password should be at least 6 characters ]", ShadowToast.getTextOfLatestToast())
        assertTrue(main.current() is ResetPasswordFragment)

        view.input(R.id.new_password, "secret2")
        view.click(R.id.action_change_password)
        idle()
        assertTrue(main.current() is ResetPasswordSuccessFragment)
        // Back from the success screen lands on the children list.
        main.current()!!.requireView().click(R.id.action_back)
        assertTrue(main.current() is MyChildrenFragment)
        FirebaseAuth.getInstance().signOut()
        // The returned task is already complete, so isSuccessful shows the new password took
        // effect.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("parent@example.org", "secret2").isSuccessful)
    }

    @Test
    fun logOutAndDeleteTheAccountGoBackToLogin() {
        var main = editAccount()
        main.current()!!.requireView().click(R.id.action_logout)
        // Logout goes through a confirmation dialog, whose button is clicked here.
        dialog().findViewById<View>(R.id.action_logout)!!.performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Signs in again and relaunches from LoginActivity to reach the delete action.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("parent@example.org", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        main = follow(launchLogin(), MainActivity::class.java)
        main.current()!!.requireView().click(R.id.toolbar_ic_left)
        main.current()!!.requireView().click(R.id.info_layout)
        main.current()!!.requireView().click(R.id.action_delete_account)
        // Deletion asks for the current password in its dialog.
        dialog().findViewById<GDRInput>(R.id.actual_password)!!.setInputText("secret1")
        dialog().findViewById<View>(R.id.action_delete_account)!!.performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The user document stays but is flagged is_deleted. The auth account is gone, so the old
        // password no longer signs in.
        assertEquals(true, com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("users").document(uid).get().result.get("is_deleted"))
        assertTrue(!FirebaseAuth.getInstance().signInWithEmailAndPassword("parent@example.org", "secret1").isSuccessful)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushMessagesAreNotifiedAndTheTokenIsStoredOnTheUser() {
        startMain()
        // Starting MainActivity stores one messaging token on the user.
        assertEquals(1, (user().get("messaging_tokens") as List<*>).size)

        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // A refreshed token is added to messaging_tokens once the write has run.
        service.onNewToken("new-token")
        idle()
        assertTrue((user().get("messaging_tokens") as List<*>).contains("new-token"))
        // gcm.notification.body is the message's notification body. The service posts one
        // notification with that text, and tapping it opens MainActivity.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "lorbedex"); putString("gcm.notification.body", "Time for a measure") }))
        val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("Time for a measure", shadowOf(notifications.single()).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(notifications.single().contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun analyticsLogsTheEventsOfTheApp() {
        val uid = signIn()
        // Events are posted straight on the bus, and the Analytics subscriber registered in
        // App.onCreate logs them with no screen open.
        KBus.post(OnChildAdded())
        KBus.post(OnChildEdited("child1"))
        KBus.post(OnStepCompleted("child1", "dev01", true))
        KBus.post(OnMenuWhereToGo())
        KBus.post(OnSaveMeasure("1 1 26", hashMapOf("weights" to 7.5f, "heights" to 68.5f, "headSizes" to 43.25f)))
        val events = FirebaseAnalytics.getInstance(null).events
        assertEquals(1, logged("add_child").size)
        assertEquals("child1", logged("change_child").single().getString("child_id"))
        assertEquals(true, logged("completed_step").single().getBoolean("step_value"))
        // The map event carries the signed-in uid as user_id.
        assertEquals(uid, logged("map").single().getString("user_id"))
        // The measure is logged as one lorbedex_curve event per value, in the order weight,
        // height, head size.
        assertEquals(listOf(7.5f, 68.5f, 43.25f), events.filter { it.first == "lorbedex_curve" }.map { it.second.getFloat("value") })
    }
}
