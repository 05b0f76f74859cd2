/*
 * Drives the sign-in screens by swapping fragments inside R.id.container in response to events
 * published on KBus, and leaves for MainActivity once a user is signed in. onCreate chooses the
 * first fragment and checks for an existing Firebase user. Each onStart subscribes one handler per
 * event type and puts every subscription into a CompositeDisposable that KBus.disposables stores
 * under this activity. onStop releases them through KBus.unsubscribe(this), so events published
 * while the activity is stopped are not handled here.
 */
package com.lorbedex.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cafe.adriel.kbus.KBus

import com.google.firebase.auth.FirebaseAuth
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnConnect
import com.lorbedex.android.events.OnHomePressed
import com.lorbedex.android.events.OnLogin
import com.lorbedex.android.events.OnLoginSuccess
import com.lorbedex.android.events.OnRegister
import com.lorbedex.android.events.OnRegisterSuccess
import com.lorbedex.android.events.OnResendPassword
import com.lorbedex.android.events.OnShowResendPasswordSuccess
import com.lorbedex.android.fragments.ConnectFragment
import com.lorbedex.android.fragments.LoginFragment
import com.lorbedex.android.fragments.RegisterFragment
import com.lorbedex.android.fragments.RegisterSuccessFragment
import com.lorbedex.android.fragments.ResendPasswordFragment
import com.lorbedex.android.fragments.ResendPasswordSuccessFragment
import com.lorbedex.android.fragments.SplashScreenFragment
import com.lorbedex.android.libs.CustomActivity

import io.reactivex.disposables.CompositeDisposable

/*
 * Activity to handle login flow
 */
class LoginActivity : CustomActivity() {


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
        super.setContentView(R.layout.activity_login)
        // fragment: splash screen, or login screen
        if (showSplash()) {
            // The splash fragment is shown when the "showsplash" preference is missing or true;
            // the login fragment is shown only when it is stored as false.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SplashScreenFragment.newInstance())
                    .commit()
        } else {
            // The first screen is not added to the back stack, so pressing back from it leaves the
            // activity instead of returning to an empty container.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance())
                    .commit()

        }

        // check if user is already connected
        val firebaseAuth = FirebaseAuth.getInstance()
        // This check runs after the first fragment is committed, so a signed-in user briefly gets
        // that transaction before startMainActivity finishes this activity.
        if (firebaseAuth.currentUser != null) {
            startMainActivity()
        }
    }

    /**
     * Should we show the splash screen ?
     * @return true if splash screen should be displayed
     */
    private fun showSplash(): Boolean {
        // Both a missing key and a null preferences object give true, so the splash shows until
        // something stores false under "showsplash".
        return getPreferences(Context.MODE_PRIVATE)?.getBoolean("showsplash", true) ?: true
    }

    /**
     * Subscribe events
     */
    private fun subscribeEvents() {
        /**
         * Back pressed, ex: onBackPressed()
         */
        var disposable = KBus.publishSubject.ofType(OnBackPressed::class.java).subscribe {
            // super is used so the plain CustomActivity back behaviour runs, whichever fragment is
            // showing.
            super.onBackPressed()
        }
        // KBus.disposables is looked up by this activity, so the same container collects every
        // subscription made here and KBus.unsubscribe(this) can dispose them together.
        var compositeDisposable: CompositeDisposable? = KBus.disposables[this]
        // The container is created lazily only on the first lookup; later subscriptions in this
        // method find the entry already stored and add to it.
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        /**
         * Home pressed: clear the back stack
         */
        disposable = KBus.publishSubject.ofType(OnHomePressed::class.java).subscribe {
            // Pops every back stack entry, returning to whichever fragment was committed without
            // addToBackStack.
            super.clearBackStack()
        }
        // After the first block this lookup always finds the container stored above, so the null
        // branch runs only if the map entry was removed in between.
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)


        /**
         * Register:
         */
        disposable = KBus.publishSubject.ofType(OnRegister::class.java).subscribe {

            // Forward screens slide in from the right, and addToBackStack makes back reverse the
            // slide and restore the previous fragment.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, RegisterFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        /**
         * Register successs:
         */
        disposable = KBus.publishSubject.ofType(OnRegisterSuccess::class.java).subscribe {

            // Added to the back stack like the register screen, so back from the success screen
            // returns to the register form.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, RegisterSuccessFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        /**
         * Connect:
         */
        disposable = KBus.publishSubject.ofType(OnConnect::class.java).subscribe {

            // The connect screen follows the same animated, back-stack-recorded replace as the
            // other forward screens.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, ConnectFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        /**
         * Show resend password:
         */
        disposable = KBus.publishSubject.ofType(OnResendPassword::class.java).subscribe {

            // Stacked like the other forward screens, so back returns to the screen that published
            // the event.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, ResendPasswordFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        /**
         * Show resend passowrd suucess:
         */
        disposable = KBus.publishSubject.ofType(OnShowResendPasswordSuccess::class.java).subscribe {

            // Back from this success screen returns to the resend password form.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, ResendPasswordSuccessFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        // OnLogin has no handler comment of its own: it shows the login fragment with the forward
        // animation, but the replace is not recorded on the back stack.
        disposable = KBus.publishSubject.ofType(OnLogin::class.java).subscribe {

            // Without addToBackStack, back does not undo this replace; it pops whatever entry was
            // recorded last, or leaves the activity if there is none.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, LoginFragment.newInstance())
                    .commit()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)

        /**
         * On login success, go to main activity
         */
        disposable = KBus.publishSubject.ofType(OnLoginSuccess::class.java).subscribe {
            // Runs on successful sign-in and hands control to MainActivity, which finishes this
            // activity.
            startMainActivity()
        }
        compositeDisposable = KBus.disposables[this]
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            KBus.disposables[this] = compositeDisposable
        }
        compositeDisposable.add(disposable)
    }

    /**
     * Start main activity
     */
    private fun startMainActivity() {
        // Shared by onCreate, for an existing Firebase user, and by the OnLoginSuccess handler.
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the current task before MainActivity starts, so back
        // from MainActivity cannot reopen the login screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        // finish() also closes this instance, whose onStop then removes its bus subscriptions.
        finish()
    }

    /**
     * Subscribing here instead of in onCreate pairs each subscription with the unsubscribe in
     * onStop, so a restarted activity subscribes again without keeping handlers from before.
     */
    override fun onStart() {
        super.onStart()
        // Custom bus event subscription
        subscribeEvents()
    }

    /**
     * KBus.unsubscribe(this) releases every subscription collected under this activity's key in
     * subscribeEvents.
     */
    override fun onStop() {
        super.onStop()
        // Custom bus events desubscription
        KBus.unsubscribe(this)
    }
}
