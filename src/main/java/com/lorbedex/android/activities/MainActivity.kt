/*
 * Hosts the signed-in screens in R.id.container and switches them on bus events rather than direct
 * calls. Bottom navigation screens go through showRoot, which clears the back stack and replaces
 * the container. Most other screens go through show, which pushes them with slide animations.
 * Event subscriptions are made in onStart, kept in KBus.disposables under this activity, and
 * dropped in onStop through KBus.unsubscribe, so the handlers follow the started state. onCreate
 * also reads the current user's document and hands it to
 * MainActivityRegisterCloudMessagingTokenClosure.
 */
package com.lorbedex.android.activities

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import cafe.adriel.kbus.KBus

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.R
import com.lorbedex.android.events.OnAddChildClick
import com.lorbedex.android.events.OnAdviceCategoryClick
import com.lorbedex.android.events.OnAdviceClick
import com.lorbedex.android.events.OnAdviceInfoClick
import com.lorbedex.android.events.OnAdviceSearchClick
import com.lorbedex.android.events.OnAdviceShare
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnChildCurve
import com.lorbedex.android.events.OnChildDevelopmentClick
import com.lorbedex.android.events.OnChildGrowthCurve
import com.lorbedex.android.events.OnChildStats
import com.lorbedex.android.events.OnEditAccount
import com.lorbedex.android.events.OnEditChildClick
import com.lorbedex.android.events.OnHomePressed
import com.lorbedex.android.events.OnLogout
import com.lorbedex.android.events.OnMenuAdvices
import com.lorbedex.android.events.OnMenuMyChildren
import com.lorbedex.android.events.OnMenuWhereToGo
import com.lorbedex.android.events.OnPreferences
import com.lorbedex.android.events.OnResetPassword
import com.lorbedex.android.events.OnSettings
import com.lorbedex.android.events.OnShowChildDetails
import com.lorbedex.android.events.OnShowResetPasswordSuccess
import com.lorbedex.android.fragments.AddOrEditChildFragment
import com.lorbedex.android.fragments.AdviceArticleDetailFragment
import com.lorbedex.android.fragments.AdviceArticleSearchFragment
import com.lorbedex.android.fragments.AdviceCategoriesFragment
import com.lorbedex.android.fragments.AdviceInfoDialogFragment
import com.lorbedex.android.fragments.AdvicesArticleListFragment
import com.lorbedex.android.fragments.ChildCurvesFragment
import com.lorbedex.android.fragments.ChildDetailsFragment
import com.lorbedex.android.fragments.ChildGrowthCurveFragment
import com.lorbedex.android.fragments.ChildStatsFragment
import com.lorbedex.android.fragments.ChildStepsFragment
import com.lorbedex.android.fragments.EditAccountFragment
import com.lorbedex.android.fragments.MyChildrenFragment
import com.lorbedex.android.fragments.PreferencesFragment
import com.lorbedex.android.fragments.ResetPasswordFragment
import com.lorbedex.android.fragments.ResetPasswordSuccessFragment
import com.lorbedex.android.fragments.SettingsFragment
import com.lorbedex.android.fragments.WhereToGoFragment
import com.lorbedex.android.libs.CustomActivity

import io.reactivex.disposables.CompositeDisposable

/*
 * Activity of the signed in user: children, where to go, advices and settings
 */
class MainActivity : CustomActivity() {


    /* ============
     *  Activity Life cycle
     * ============ */
    /**
     * onCreate life cycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // parent
        super.onCreate(savedInstanceState)
        // layout
        super.setContentView(R.layout.activity_main)
        // bottom navigation: my children first
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Selected before the listener is attached, so this first selection does not reach the
        // listener; the first screen comes from showRoot below instead.
        bottomNavigationView.selectedItemId = R.id.menu_bottom_my_children
        bottomNavigationView.setOnNavigationItemSelectedListener(MainActivityInitBottomNavigationViewClosure)
        // a recreated activity keeps the screens it restored
        if (savedInstanceState == null) showRoot(MyChildrenFragment.newInstance())

        // store the messaging token of this device on the user
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser?.uid ?: "")
                .get()
                .addOnSuccessListener(MainActivityRegisterCloudMessagingTokenClosure)
    }

    /**
     * Subscribe events
     */
    private fun subscribeEvents() {
        /**
         * Back pressed, ex: onBackPressed()
         */
        subscribe(OnBackPressed::class.java) { super.onBackPressed() }

        /**
         * Home pressed: clear the back stack
         */
        subscribe(OnHomePressed::class.java) { super.clearBackStack() }

        /**
         * Bottom navigation
         */
        subscribe(OnMenuWhereToGo::class.java) { showRoot(WhereToGoFragment.newInstance()) }
        // Tab switches use showRoot, whose transaction is not added to the back stack, so back
        // does not step from one tab to the one before.
        subscribe(OnMenuMyChildren::class.java) { showRoot(MyChildrenFragment.newInstance()) }
        subscribe(OnMenuAdvices::class.java) { showRoot(AdviceCategoriesFragment.newInstance()) }

        /**
         * Children
         */
        subscribe(OnAddChildClick::class.java) { show(AddOrEditChildFragment.newInstance()) }
        // Handlers receive Any?, and the cast matches because subscribe filters the subject with
        // ofType(eventClass), so each handler only gets instances of the class it was registered
        // for.
        subscribe(OnEditChildClick::class.java) { show(AddOrEditChildFragment.newInstance((it as OnEditChildClick).child)) }
        subscribe(OnShowChildDetails::class.java) { show(ChildDetailsFragment.newInstance((it as OnShowChildDetails).child)) }
        subscribe(OnChildDevelopmentClick::class.java) {
            // The steps screen takes both the event's type and its child.
            val event = it as OnChildDevelopmentClick
            show(ChildStepsFragment.newInstance(event.type, event.child))
        }
        subscribe(OnChildGrowthCurve::class.java) { show(ChildGrowthCurveFragment.newInstance((it as OnChildGrowthCurve).child)) }
        subscribe(OnChildCurve::class.java) {
            val event = it as OnChildCurve
            show(ChildCurvesFragment.newInstance(event.type, event.child))
        }
        subscribe(OnChildStats::class.java) { show(ChildStatsFragment.newInstance((it as OnChildStats).child)) }

        /**
         * Settings and account
         */
        subscribe(OnSettings::class.java) { show(SettingsFragment.newInstance()) }
        subscribe(OnEditAccount::class.java) { show(EditAccountFragment.newInstance()) }
        subscribe(OnPreferences::class.java) { show(PreferencesFragment.newInstance()) }
        subscribe(OnResetPassword::class.java) { show(ResetPasswordFragment.newInstance()) }
        subscribe(OnShowResetPasswordSuccess::class.java) { show(ResetPasswordSuccessFragment.newInstance()) }

        /**
         * Log out: back to the login flow
         */
        subscribe(OnLogout::class.java) {
            // Signs out before leaving. CLEAR_TASK with NEW_TASK empties the task, so back from
            // LoginActivity cannot return to a signed-in screen, and finish() ends this activity
            // at once.
            FirebaseAuth.getInstance().signOut()
            val intent = Intent(this@MainActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }

        /**
         * Advices
         */
        subscribe(OnAdviceCategoryClick::class.java) { show(AdvicesArticleListFragment.newInstance((it as OnAdviceCategoryClick).category)) }
        subscribe(OnAdviceSearchClick::class.java) { show(AdviceArticleSearchFragment.newInstance()) }
        subscribe(OnAdviceClick::class.java) { show(AdviceArticleDetailFragment.newInstance((it as OnAdviceClick).advice)) }
        // Shown as a dialog over the current screen, outside the container and the back stack that
        // show uses.
        subscribe(OnAdviceInfoClick::class.java) { AdviceInfoDialogFragment().show(supportFragmentManager, null) }
        subscribe(OnAdviceShare::class.java) {
            val event = it as OnAdviceShare
            // The shared text is the event's text, one space, then its url; createChooser with a
            // null title lets the user pick the app each time.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, event.text + " " + event.url)
            startActivity(Intent.createChooser(intent, null))
        }
    }

    /**
     * Subscribe one event, kept with this activity's disposables
     */
    private fun subscribe(eventClass: Class<*>, function: (Any?) -> Unit) {
        // ofType keeps only events of eventClass, and they go to a MainActivityEventConsumer built
        // around the handler.
        val disposable = KBus.publishSubject.ofType(eventClass).subscribe(MainActivityEventConsumer(function))
        // One CompositeDisposable per activity, created on the first subscribe, so all of this
        // activity's subscriptions sit under the key that onStop passes to KBus.unsubscribe.
        var compositeDisposable: CompositeDisposable? = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)
    }

    /**
     * Show a screen of the bottom navigation
     */
    private fun showRoot(fragment: Fragment) {
        // The transaction is not added to the back stack, so once clearBackStack has run the new
        // root is the bottom of the stack.
        super.clearBackStack()
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
    }

    /**
     * Push a screen on the back stack
     */
    private fun show(fragment: Fragment) {
        // The four animations are enter, exit, pop enter and pop exit: a push slides left and back
        // slides right. addToBackStack(null) lets back, or OnBackPressed, return to the previous
        // screen.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.push_left_in, R.anim.push_left_out,
                        R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Each onStart subscribes every handler again. Without the matching unsubscribe in onStop, a
     * restart would leave two handlers per event, and one event would push two screens.
     */
    override fun onStart() {
        super.onStart()
        // Custom bus event subscription
        subscribeEvents()
    }

    override fun onStop() {
        super.onStop()
        // Custom bus events desubscription
        KBus.unsubscribe(this)
    }
}
