/*
 * Drives the More menu from the home screen's projects tab and checks where each entry leads. It
 * covers feedback stored in Firestore, four pages opened in the in-app web view, the handling of
 * an untrusted certificate and the hidden full version. It also covers sign-out and the dialog
 * form the menu takes when touch exploration is on. Most tests open the menu through more, which
 * taps the action bar's More item and then an item of the latest popup window. Alerts are read
 * through alert, which expects the DialogCustomAlert fragment to be present already.
 */
package com.melvivik.writer.base.view.fragment

import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ShortcutManager
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.melvivik.writer.WriterProdApplication
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.input.CustomInputTextLayout
import com.melvivik.writer.base.view.activity.ActivityFeedback
import com.melvivik.writer.base.view.activity.ActivityPreLogin
import com.melvivik.writer.base.view.activity.ActivityWebViewCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The More menu of the projects tab (each tab opens it through FragmentBase.openMoreOptions). */
@RunWith(RobolectricTestRunner::class)
class MoreMenuTest {

    /**
     * The application is looked up on each use through a getter rather than held in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the More menu and taps the item [id] of its popup. */
    private fun more(home: Activity, id: Int) {
        home.findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).getRightMenuMoreItem().performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    /**
     * Fails with a cast exception if no fragment with the alert's tag is present, which is why
     * callers wait for that tag first.
     */
    private fun alert(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) as DialogFragment).dialog as AlertDialog

    @Test
    fun feedbackIsWrittenToFirestoreAndReadBack() {
        val home = App.launchHome()
        more(home, R.id.popupWindowSettings_suFLinearLayout)
        // The feedback screen is the activity home starts for this menu item.
        val feedback = App.follow(home) { it is ActivityFeedback }
        feedback.findViewById<RatingBar>(R.id.activityFeedback_ratingBar).rating = 4f
        feedback.findViewById<CustomInputTextLayout>(R.id.activityFeedback_feedbackCustomInputTextLayout).setText("Clear and quick.")
        feedback.findViewById<CustomInputTextLayout>(R.id.activityFeedback_feedbackEmailCustomInputLayout).setText("sam@example.edu")
        feedback.findViewById<View>(R.id.activityFeedback_buttonSubmit).performClick()
        App.awaitMain { feedback.isFinishing }

        // Takes the newest document of the feedback collection and removes the timestamp before
        // comparing, since the test does not fix its value. Rating and the two id fields are
        // compared as numbers.
        val sent = FirebaseFirestore.getInstance().collection("feedback").get().result.documents.last().data
        assertEquals(mapOf("email" to "sam@example.edu", "message" to "Clear and quick.", "platform" to "Android", "rating" to 4,
            "smsUserId" to 5001, "userId" to 1001), sent - "timestamp")
    }

    @Test
    fun pagesOpenInTheWebViewWhichMobileBackCloses() {
        val home = App.launchHome()
        val pages = mapOf(R.id.popupWindowSettings_toSLinearLayout to "https://legal.example/eula.html",
            R.id.popupWindowSettings_privacyPolicyLinearLayout to "https://legal.example/privacy-policy.html",
            R.id.popupWindowSettings_helpLinearLayout to "https://help.example/index.htm",
            R.id.popupWindowSettings_contactUsLinearLayout to "https://www.company.example/contact-us.html")
        for ((id, url) in pages) {
            more(home, id)
            // peekNextStartedActivity reads the started intent without taking it off the started
            // list.
            assertEquals(url, shadowOf(home).peekNextStartedActivity().getStringExtra(ActivityWebViewCommon.EXTRA_URL))
            val page = App.follow(home) { it is ActivityWebViewCommon }
            assertTrue(!page.isFinishing)
            val web = page.findViewById<WebView>(R.id.activityWebViewCommon_webView)
            // A page start at the mobile-back address is what makes the web view screen finish, as
            // the next assertion checks.
            shadowOf(web).webViewClient.onPageStarted(web, "https://mobile.back/", null)
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun aPageWithAnUntrustedCertificateIsNotLoadedAndTheAlertSaysWhy() {
        val home = App.launchHome()
        more(home, R.id.popupWindowSettings_helpLinearLayout)
        val page = App.follow(home) { it is ActivityWebViewCommon } as FragmentActivity
        val web = page.findViewById<WebView>(R.id.activityWebViewCommon_webView)
        val answers = mutableListOf<String>()
        // The handler records each call, so the test can show that the load was cancelled and
        // never allowed to proceed.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        shadowOf(web).webViewClient.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED,
            SslCertificate("help.example", "Unknown CA", Date(), Date()), "https://help.example/index.htm"))
        assertEquals(listOf("cancel"), answers)
        // The alert may appear only after posted work runs, so the test waits for its fragment
        // before reading the message.
        App.awaitMain { page.supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) != null }
        assertEquals(page.getString(R.string.activityWebViewCommon_ssl_message_authorityNotTrusted), shadowOf(alert(page)).message)
    }

    @Test
    fun fiveQuickTapsOnTheVersionShowTheFullVersion() {
        val home = App.launchHome()
        // Opening the menu this way already taps the version line once.
        more(home, R.id.popupWindowSettings_versionStatementTextView)
        val version = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.popupWindowSettings_versionStatementTextView)
        val full = WriterApplication.instance.getApplicationVersionString(true)
        // With the tap made by more, these three make four, which must not yet show the full
        // version; the next tap is the fifth overall and must show it.
        repeat(3) { version.performClick() }
        assertNotEquals(full, ShadowToast.getTextOfLatestToast())
        version.performClick()
        assertEquals(full, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signOutAfterConfirmingLeadsToPreLoginWithoutTheAccountOrShortcuts() {
        val home = App.launchHome() as FragmentActivity
        // The signed-in home starts with four dynamic shortcuts; sign-out must leave none, and no
        // account of the application's type.
        assertEquals(4, app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.size)
        more(home, R.id.popupWindowSettings_signOutLinearLayout)
        App.awaitMain { home.supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) != null }
        // The positive button of the alert confirms the sign-out.
        alert(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        App.follow(home) { it is ActivityPreLogin }

        assertEquals(0, AccountManager.get(app).getAccountsByType(WriterProdApplication.ACCOUNT_TYPE).size)
        assertEquals(0, app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.size)
    }

    @Test
    fun withAccessibilityTheMenuIsADialog() {
        val home = App.launchHome() as FragmentActivity
        // With both accessibility and touch exploration on, the More item opens the DialogSettings
        // fragment instead of the popup.
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).apply { setEnabled(true); setTouchExplorationEnabled(true) }
        home.findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).getRightMenuMoreItem().performClick()
        App.awaitMain { home.supportFragmentManager.findFragmentByTag("DialogSettings") != null }
        val dialog = home.supportFragmentManager.findFragmentByTag("DialogSettings") as DialogSettings
        dialog.requireView().findViewById<View>(R.id.dialogSettings_helpLinearLayout).performClick()
        assertEquals("https://help.example/index.htm", shadowOf(home).nextStartedActivity.getStringExtra(ActivityWebViewCommon.EXTRA_URL))
    }
}
