/*
 * Follows the app from its splash screen through sign-in, ending either at a subscription-expired
 * dialog or at the welcome pages and home, using the App helpers against the stub server. online()
 * runs before each test to reset the server URL, bus and network state. The student account's
 * subscription flag is then set on the server before signing in. Each chain is walked with
 * App.follow until the wanted screen is the current one.
 */
package com.melvivik.writer.base

import android.accounts.AccountManager
import android.widget.Button
import android.widget.CheckBox
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.writer.WriterProdApplication
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.activity.ActivityPreLogin
import com.melvivik.writer.base.view.activity.ActivitySplash
import com.melvivik.writer.base.view.activity.welcome.ActivityWelcome
import com.dratetia.auth.AuthenticationHelper
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start chain from the launcher. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = App.online()

    @Test
    fun signedOutSplashLeadsToSignInAndAnExpiredSubscriptionStops() {
        assertTrue(RuntimeEnvironment.getApplication() is WriterProdApplication)
        // Registering the app's account type with the shadow AccountManager lets the sign-in
        // button's add-account request be recorded and read back.
        val accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
        accounts.addAuthenticator(WriterProdApplication.ACCOUNT_TYPE)
        val preLogin = App.follow(App.launchSplash()) { it is ActivityPreLogin }
        preLogin.findViewById<Button>(R.id.activityPreLogin_signInButton).performClick()
        assertEquals("app", accounts.nextAddAccountOptions.getString("key.source"))
        // AccountManager opens the sign-in library's screen; the account it adds starts the splash again.
        App.server.setSubscriptionActive("student", false)
        App.signIn()
        val splash = App.launchSplash()
        App.awaitMain { splash.supportFragmentManager.fragments.any { it is DialogCustomAlert } }
        val expired = 565 // DialogCustomAlert's subscription-expired mode
        assertEquals(expired, splash.supportFragmentManager.fragments.filterIsInstance<DialogCustomAlert>().single().requireArguments().getInt("dialog_mode"))
        // A done check that never holds, with settle true, just runs the looper for about 2 s and
        // returns, giving the splash time to start anything further.
        App.awaitMain(2_000, settle = true) { false }
        // The expired dialog leaves the splash where it is, and the account stays signed in.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        assertTrue(AuthenticationHelper.isLoggedIn())
    }

    @Test
    fun anActiveSubscriptionPassesTheUpdateCheckToWelcomeThenHome() {
        // online() turned the subscription off, so it is switched on after it.
        App.server.setSubscriptionActive("student", true)
        App.signIn()
        val welcome = App.follow(App.launchSplash()) { it !is ActivitySplash }
        assertTrue(welcome is ActivityWelcome)
        welcome.findViewById<CheckBox>(R.id.activityWelcome_checkedTextView).isChecked = true
        // Three Next taps, each followed by 300 ms of looper time, walk the welcome pages, with
        // the box ticked beforehand.
        repeat(3) { welcome.findViewById<Button>(R.id.activityWelcome_nextButton).performClick(); App.awaitMain(300, true) { false } }
        val home = App.follow(welcome) { it is ActivityHome }
        // Home's bottom bar carries four tabs.
        assertEquals(4, home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).menu.size())
    }
}
