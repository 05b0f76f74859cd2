package com.lorbedex.android

import android.content.Context
import android.widget.Switch
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorbedex.android.activities.LoginActivity
import com.lorbedex.android.activities.MainActivity
import com.lorbedex.android.fragments.ConnectFragment
import com.lorbedex.android.fragments.LoginFragment
import com.lorbedex.android.fragments.RegisterFragment
import com.lorbedex.android.fragments.RegisterSuccessFragment
import com.lorbedex.android.fragments.ResendPasswordSuccessFragment
import com.lorbedex.android.fragments.SplashScreenFragment
import com.lorbedex.android.ux.GDRInput
import com.lorbedex.android.ux.GDRSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginJobsTest : AppTestBase() {

    /**
     * The field is looked up by id in the current fragment's view; the !! fails the test when no
     * fragment is current.
     */
    private fun LoginActivity.input(id: Int, text: String) =
        current()!!.requireView().findViewById<GDRInput>(id).setInputText(text)

    /** Past the splash: the login screen, then the given button. */
    private fun loginScreen(button: Int): LoginActivity {
        val login = launchLogin()
        // Index 3 is the last of the four splash pages, and landing on it replaces the splash with
        // LoginFragment. The ?. lets this go on when the view has no pager.
        login.findViewById<ViewPager2>(R.id.viewPager2)?.setCurrentItem(3, false)
        idle()
        // The click lands on LoginFragment's view, so the button must be one that fragment shows,
        // such as action_register or action_login.
        login.current()!!.requireView().click(button)
        return login
    }

    @Test
    fun firstLaunchShowsTheSplashUntilItsLastPageThenTheLoginScreen() {
        val login = launchLogin()
        assertTrue(login.current() is SplashScreenFragment)
        val pager = login.findViewById<ViewPager2>(R.id.viewPager2)
        // Four pages means indexes 0 to 3; jumping straight to 3 is enough to end the splash.
        assertEquals(4, pager.adapter!!.itemCount)

        pager.setCurrentItem(3, false)
        idle()
        assertTrue(login.current() is LoginFragment)
        // The missing-key default is true, so this passes only if reaching the last page wrote
        // showsplash as false. That stored value is why the second launch opens on LoginFragment.
        assertFalse(login.getPreferences(Context.MODE_PRIVATE).getBoolean("showsplash", true))
        assertTrue(launchLogin().current() is LoginFragment)
    }

    @Test
    fun registerCreatesTheAccountAndUserThenGoesToMain() {
        val login = loginScreen(R.id.action_register)
        assertTrue(login.current() is RegisterFragment)
        login.input(R.id.firstname, "Anna")
        login.input(R.id.lastname, "Martin")
        login.input(R.id.city, "Lausanne")
        login.input(R.id.zipcode, "1003")
        login.input(R.id.email, "anna@example.org")
        login.input(R.id.password, "secret1")
        val view = login.current()!!.requireView()

        // terms not accepted: nothing is sent
        view.click(R.id.action_register)
        assertNull(FirebaseAuth.getInstance().currentUser)

        // The accept toggle is the Switch with id switch_compat inside the GDRSwitch; checking it
        // is what lets the next click create the account.
        view.findViewById<GDRSwitch>(R.id.toggle_accept_cgu).findViewById<Switch>(R.id.switch_compat).isChecked = true
        view.click(R.id.action_register)
        idle()
        assertTrue(login.current() is RegisterSuccessFragment)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The users document is keyed by the new account's uid. .result is read at once, so the
        // write and read must be complete after idle().
        val user = FirebaseFirestore.getInstance().collection("users").document(uid).get().result
        assertEquals("Anna", user.getString("firstname"))
        assertEquals("Martin", user.getString("lastname"))
        // sex reads back as exactly 1.0 (delta 0.0), although the form filled in no field for it.
        assertEquals(1.0, user.getDouble("sex")!!, 0.0)
        assertEquals("Lausanne", user.getString("city"))
        assertEquals("1003", user.getString("postal_code"))

        login.current()!!.requireView().click(R.id.action_lets_go)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // the address is taken now: the user is told
        FirebaseAuth.getInstance().signOut()
        // Signing out clears only the current user; the account stays, so registering the same
        // address again must fail.
        val again = loginScreen(R.id.action_register)
        listOf(R.id.firstname, R.id.lastname, R.id.city, R.id.zipcode).forEach { again.input(it, "Anna") }
        again.input(R.id.email, "anna@example.org")
        again.input(R.id.password, "secret1")
        again.current()!!.requireView().findViewById<GDRSwitch>(R.id.toggle_accept_cgu).findViewById<Switch>(R.id.switch_compat).isChecked = true
        again.current()!!.requireView().click(R.id.action_register)
        idle()
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast())
        // a switch without its label text
        GDRSwitch(again, Robolectric.buildAttributeSet().build())
    }

    @Test
    fun signInOpensMainOnlyWithTheRightPassword() {
        // The uid returned here is compared with the analytics user id at the end.
        val uid = signIn("paul@example.org", "secret1")
        FirebaseAuth.getInstance().signOut()
        val login = loginScreen(R.id.action_login)
        assertTrue(login.current() is ConnectFragment)
        login.input(R.id.email, "paul@example.org")

        login.input(R.id.password, "wrong1")
        login.current()!!.requireView().click(R.id.action_next)
        idle()
        // A wrong password shows the app's own invalid_login_or_password string rather than the
        // exception text, and starts no activity.
        assertEquals(login.getString(R.string.invalid_login_or_password), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)

        // The same fragment is reused: the password field is overwritten and the button clicked
        // again.
        login.input(R.id.password, "secret1")
        login.current()!!.requireView().click(R.id.action_next)
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(uid, FirebaseAnalytics.getInstance(login).userId)
    }

    @Test
    fun forgottenPasswordSendsTheMailForAKnownAddressOnly() {
        signIn("lea@example.org", "secret1")
        FirebaseAuth.getInstance().signOut()
        val login = loginScreen(R.id.action_login)
        // The fields and buttons below act on whichever fragment this click makes current.
        login.current()!!.requireView().click(R.id.action_resend_password)

        login.input(R.id.email, "nobody@example.org")
        login.current()!!.requireView().click(R.id.action_next)
        idle()
        assertEquals("There is no user record corresponding to this identifier.", ShadowToast.getTextOfLatestToast())

        login.input(R.id.email, "lea@example.org")
        login.current()!!.requireView().click(R.id.action_next)
        idle()
        assertTrue(login.current() is ResendPasswordSuccessFragment)
        login.current()!!.requireView().click(R.id.action_connect)
        // No idle() comes before this check, so the return to LoginFragment happens within the
        // click itself.
        assertTrue(login.current() is LoginFragment)
    }

    @Test
    fun aSignedInUserGoesStraightToMain() {
        signIn()
        val login = launchLogin()
        // With a user already signed in, the activity finishes on launch and starts MainActivity
        // without any click.
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
