/*
 * Checks that a 401 answer met while the note screen is in front shows the session-expired dialog
 * on that screen. It also checks that confirming the dialog signs out and opens ActivityPreLogin.
 * The ApplicationLifecycleHelper singleton is reset and initialised again before any activity
 * opens. The expired token is set only after the note screen is showing, so the failing call
 * happens while that screen is in front.
 */
package com.melvivik.writer.base.view.activity.note

import android.accounts.AccountManager
import android.app.AlertDialog
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.dratetia.auth.AuthenticationHelper
import com.melvivik.writer.WriterProdApplication.Companion.ACCOUNT_TYPE
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.ui.ApplicationLifecycleHelper
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.activity.ActivityPreLogin
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {

    @Test
    fun aCallAnswered401OnTheNoteScreenLeadsToSignInAgain() {
        val app = RuntimeEnvironment.getApplication()
        // The foreground tracker is one per process: let this test's application feed it.
        ApplicationLifecycleHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // init has to follow the reset, so that it sees the activities this test opens.
        ApplicationLifecycleHelper.init(app)
        val home = App.launchHome()
        UiCommon.openActivityNoteCreate(home, 1)
        val note = App.follow(home) { it is ActivityNoteAdd } as ActivityNoteAdd
        val accounts = AccountManager.get(app)
        // Replacing the only account's token with an unknown one gets the next server call
        // refused.
        accounts.setAuthToken(accounts.getAccountsByType(ACCOUNT_TYPE).single(), ACCOUNT_TYPE, "expired-token")

        // The project list request is the call that meets the refusal.
        WriterApplication.instance.requestProjectList(true)
        // The dialog is looked for on the note screen, not on home.
        App.awaitMain { note.supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) != null }
        val dialog = (note.supportFragmentManager.findFragmentByTag(DialogCustomAlert.TAG) as DialogFragment).dialog as AlertDialog
        assertEquals(app.getString(R.string.dialogSessionExpiredAlert_Title), shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idle runs the sign-out work the click posts before the next activity is read.
        shadowOf(Looper.getMainLooper()).idle()

        App.follow(note) { it is ActivityPreLogin }
        assertFalse(AuthenticationHelper.isLoggedIn())
    }
}
