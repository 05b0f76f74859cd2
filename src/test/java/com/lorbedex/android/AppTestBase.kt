package com.lorbedex.android

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.fragments.MyChildrenFragment
import com.lorbedex.android.ux.GDRInput
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cafe.adriel.kbus.KBus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import com.lorbedex.android.activities.LoginActivity
import com.lorbedex.android.activities.MainActivity
import com.lorbedex.api.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app as it starts: LoginActivity launched by Robolectric, with the stand-ins of stubs/
 * (seeded Firestore, local API server).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        ApiServer.start()
        // Cleared before each test, so logged() sees only that test's events.
        FirebaseAnalytics.getInstance(null).events.clear()
    }

    @After
    fun stopActivities() {
        // Pause, stop, then destroy, following the lifecycle order.
        controllers.forEach { it.pause().stop().destroy() }
        // the bus outlives the application: drop what this test subscribed
        KBus.disposables.values.forEach { it.dispose() }
        // Emptied after disposing, so the next test starts with no subscriptions.
        KBus.disposables.clear()
    }

    /**
     * Runs the tasks queued on the main looper, including Task listeners posted there.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (answers of the local API come from other threads). */
    fun waitFor(condition: () -> Boolean) {
        // The condition is checked every 20 ms for up to 10 s, then an AssertionError is thrown.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    fun <T : android.app.Activity> launch(type: Class<T>, intent: android.content.Intent? = null): T {
        // setup() takes the activity through create, start and resume.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    fun launchLogin(): LoginActivity = launch(LoginActivity::class.java)

    /** The activity made anew, as after a rotation. */
    fun <T : android.app.Activity> recreate(activity: T): T {
        @Suppress("UNCHECKED_CAST")
        val controller = controllers.first { it.get() === activity } as ActivityController<T>
        // The activity instance changes; callers must use the returned one.
        controller.recreate()
        idle()
        return controller.get()
    }

    /** The activity that this one started, launched as Android would. */
    fun <T : FragmentActivity> follow(from: FragmentActivity, type: Class<T>): T {
        // nextStartedActivity consumes the intent; a different target class fails the assertion.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return launch(type, intent)
    }

    /** An account of the sign-in stand-in, signed in, with its user as registration leaves it. */
    fun signIn(email: String = "parent@example.org", password: String = "secret1"): String {
        // Creating the account also signs it in; currentUser is read at once, with no idle.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // No messaging_tokens field is written here; startMain's launch adds one.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(mapOf(
            "firstname" to "Anna", "lastname" to "Martin", "sex" to 0, "city" to "Lausanne", "postal_code" to "1003", "authentication_id" to uid))
        return uid
    }

    /**
     * .result is read directly, so the task must already be complete.
     */
    fun user() = FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid).get().result

    /** Analytics events logged with that name parameter. */
    fun logged(name: String) = FirebaseAnalytics.getInstance(null).events.map { it.second }.filter { it.getString("name") == name }

    /** Lets the device open what these intents ask for, as a browser, maps or phone app would. */
    fun handle(vararg actions: String) {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // One handler activity serves every given action with these four schemes.
        val handler = ComponentName("org.example.handler", "org.example.handler.Handler")
        packageManager.addActivityIfNotPresent(handler)
        packageManager.addIntentFilterForActivity(handler, IntentFilter().apply {
            actions.forEach { addAction(it) }
            addCategory(Intent.CATEGORY_DEFAULT)
            listOf("https", "geo", "tel", "mailto").forEach { addDataScheme(it) }
        })
    }

    /** Signed in, the app started: LoginActivity goes on to MainActivity. */
    fun startMain(): MainActivity {
        signIn()
        return follow(launchLogin(), MainActivity::class.java)
    }

    /**
     * The fragment in R.id.container; null before any fragment is added.
     */
    fun FragmentActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    /** Takes the steps at once, each screen shown as soon as asked, before the answers of the stand-ins come. */
    fun FragmentActivity.quickly(vararg steps: () -> Unit) {
        // Transactions are run after each step, but the looper only runs at the end, so
        // asynchronous answers arrive after all steps.
        steps.forEach { it(); supportFragmentManager.executePendingTransactions() }
        idle()
    }

    fun FragmentActivity.loadingShown() = findViewById<View>(R.id.loading).visibility == View.VISIBLE

    fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The rows a recycler view shows once laid out. */
    fun RecyclerView.rows(): List<View> {
        // A fixed 1080 x 10000 px layout; rows beyond 10000 px are not returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 10000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun children(): List<DocumentSnapshot> = FirebaseFirestore.getInstance().collection("users")
        .document(FirebaseAuth.getInstance().currentUser!!.uid).collection("childs").get().result.documents

    fun View.input(id: Int, text: String) = findViewById<GDRInput>(id).setInputText(text)

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun pickDate(calendar: Calendar) {
        // The latest dialog must be a DatePickerDialog, or the cast throws.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Born that many months (and 10 days) ago. */
    fun bornMonthsAgo(months: Int) = Calendar.getInstance().apply { add(Calendar.MONTH, -months); add(Calendar.DAY_OF_MONTH, -10) }

    /** Adds a child through the add screen, from the children list. */
    fun addChild(main: MainActivity, name: String, months: Int, girl: Boolean = false) {
        // The right toolbar icon of the children list opens the add screen.
        main.current()!!.requireView().click(R.id.toolbar_ic_right)
        val view = main.current()!!.requireView()
        view.input(R.id.firstname, name)
        view.findViewById<RadioButton>(if (girl) R.id.gender_girl else R.id.gender_boy).isChecked = true
        view.findViewById<View>(R.id.birthday).findViewById<View>(R.id.edittext).performClick()
        pickDate(bornMonthsAgo(months))
        // The first geographical reference; a new child then gets country_id "ch".
        view.findViewById<AppCompatSpinner>(R.id.geographical_ref_spinner).setSelection(0)
        view.click(R.id.toolbar_ic_right)
        idle()
        // On failure the message shows the current fragment and the last toast.
        assertTrue("${main.current()} ${ShadowToast.getTextOfLatestToast()}", main.current() is MyChildrenFragment)
    }

    /** Takes a measure from the growth curves screen. */
    fun takeMeasure(weight: String, height: String = "68.5", head: String = "43.25") {
        // dialog() is looked up each time, as the latest dialog shown.
        dialog().findViewById<GDRInput>(R.id.weight_input)!!.setInputText(weight)
        dialog().findViewById<GDRInput>(R.id.height_input)!!.setInputText(height)
        dialog().findViewById<GDRInput>(R.id.head_size_input)!!.setInputText(head)
        dialog().findViewById<View>(R.id.action_add_measure)!!.performClick()
        idle()
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
