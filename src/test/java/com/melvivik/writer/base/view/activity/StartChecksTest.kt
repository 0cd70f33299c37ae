/*
 * Checks what ActivitySplash does after sign-in when the subscription check, the update check or
 * the server call itself fails. It also checks shortcut launches and the user fields sent with
 * analytics events. splashWithDialog starts a launcher splash, waits for its DialogCustomAlert and
 * checks the dialog's title. dialogAnswers then presses positive on one splash and negative on a
 * second, so both answers to the same dialog are covered. setUp goes online, marks the welcome
 * screens as shown and clears the EventLogger singleton before each test.
 */
package com.melvivik.writer.base.view.activity

import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.dratetia.auth.AuthenticationHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.melvivik.writer.WriterProdApplication.Companion.ACCOUNT_TYPE
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.fragment.notes.FragmentNotebook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the splash does with the stand-in's answers, once signed in. */
@RunWith(RobolectricTestRunner::class)
class StartChecksTest {

    /**
     * Read on each use, so it is always the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        App.online()
        SharedPreferenceHelper.setWelcomeScreensShown(app)
        // One EventLogger per process: let this test's application build it, on its analytics.
        EventLogger::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** A splash from the launcher, run until it shows a dialog with the title [title]. */
    private fun splashWithDialog(title: Int): Pair<ActivityController<ActivitySplash>, AlertDialog> {
        // Intent.ACTION_MAIN makes this a launcher start.
        val splash = Robolectric.buildActivity(ActivitySplash::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // The checks answer asynchronously, so the dialog exists only after the main looper has
        // run.
        App.awaitMain { splash.get().supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) != null }
        val dialog = (splash.get().supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) as DialogFragment).dialog as AlertDialog
        assertEquals(app.getString(title), shadowOf(dialog).title)
        return splash to dialog
    }

    /** The first answer opens [page]; on a second start the other answer signs out to pre-login. */
    private fun dialogAnswers(title: Int, page: String) {
        val (first, dialog) = splashWithDialog(title)
        // The positive answer starts a view of the page, and idle runs the work the click posts
        // before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the prefix is compared, so the store link may end with any package id.
        assertTrue(shadowOf(first.get()).nextStartedActivity.dataString!!.startsWith(page))
        // The first splash is torn down before the second one starts.
        first.pause().stop().destroy()
        val (second, again) = splashWithDialog(title)
        // The negative answer signs out and leads on to ActivityPreLogin.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        App.follow(second.get()) { it is ActivityPreLogin }
        assertFalse(AuthenticationHelper.isLoggedIn())
    }

    @Test
    fun anExpiredSubscriptionOffersItsPageOrSignsOut() {
        // An inactive 'student' subscription is what brings up the expired dialog after sign-in.
        App.server.setSubscriptionActive("student", false)
        App.signIn()
        dialogAnswers(R.string.dialogSubscriptionExpiredAlert_Title, "https://vendor.example/products/subscription.html")
    }

    @Test
    fun aRequiredUpdateOffersTheStoreOrSignsOut() {
        App.server.setSubscriptionActive("student", true)
        App.server.requireUpdate("99.0.0")
        try {
            App.signIn()
            dialogAnswers(R.string.dialogUpdateRequiredAlert_Title, "market://details?id=")
        } finally {
            // Cleared in finally, so later tests in this process don't see a required update.
            App.server.requireUpdate(null)
        }
    }

    @Test
    fun aFailedCheckOffersRetry() {
        App.server.setSubscriptionActive("student", true)
        App.signIn()
        val accounts = AccountManager.get(app)
        val account = accounts.getAccountsByType(ACCOUNT_TYPE).single()
        val token = accounts.peekAuthToken(account, ACCOUNT_TYPE)
        // An unknown token makes the splash's server call fail with the connection error dialog.
        // The real token goes back before Retry, so the retry gets through to ActivityHome.
        accounts.setAuthToken(account, ACCOUNT_TYPE, "unknown-token")
        val (splash, dialog) = splashWithDialog(R.string.dialogErrorConnectingToServer_Title)
        accounts.setAuthToken(account, ACCOUNT_TYPE, token)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(App.follow(splash.get()) { it !is ActivitySplash } is ActivityHome)
    }

    @Test
    fun aShortcutOpensItsTabThroughTheSplash() {
        App.launchHome()
        // Once home has launched, a dynamic shortcut with id openNotebook exists, and it points at
        // ActivitySplash rather than at home.
        val notebook = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single { it.id == "openNotebook" }.intent!!
        assertEquals(ActivitySplash::class.java.name, notebook.component!!.className)
        val home = App.follow(App.launchSplash(notebook)) { it is ActivityHome } as ActivityHome
        // Through the splash, home opens with the notebook tab both shown and selected in the
        // bottom navigation.
        assertTrue(home.supportFragmentManager.findFragmentByTag(FragmentNotebook.TAG)!!.isVisible)
        assertEquals(R.id.bottomNavigation_action_notebook, home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId)
        // The latest app_shortcuts event for the notebook carries the user's fields.
        assertUser(FirebaseAnalytics.getInstance(app).loggedEvents.last { it.name == "app_shortcuts" && it.params.getString("content_value") == "notebook" })
    }

    @Test
    fun screenAndActionEventsReachAnalyticsWithTheUsersFields() {
        App.server.setSubscriptionActive("student", true)
        val preLogin = Robolectric.buildActivity(ActivityPreLogin::class.java).setup().get()
        // Sign-in is completed from pre-login, so the subscription and update checks and the first
        // screen view all run on the way to home.
        App.handBack(preLogin, App.signIn())
        App.follow(preLogin) { it is ActivityHome }
        val events = FirebaseAnalytics.getInstance(app).loggedEvents
        // The latest event of each of these names must carry the user's fields.
        listOf("validate_subscription", "check_app_updates", "pw_screen_view").forEach { key -> assertUser(events.last { it.name == key }) }
        // The first screen logged is the project list.
        assertEquals("Projects: Project List", events.last { it.name == "pw_screen_view" }.params.getString("screen_name"))
    }

    /**
     * The five user fields, compared in this order, taken from the event's params by key.
     */
    private fun assertUser(event: FirebaseAnalytics.Event) = assertEquals(listOf("5001", "210", "77", "Example College", "student"),
        listOf("user_id", "module_id", "institution_id", "institution_name", "user_type").map { event.params.getString(it) })
}
