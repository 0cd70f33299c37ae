/*
 * Checks the links on ActivityPreLogin and how it handles a cancelled sign-in. The first test
 * clicks the help text and the one clickable span in the need-account text, then reads the intents
 * each click starts. The second test hands run an AccountManagerFuture whose getResult always
 * throws OperationCanceledException, and expects the screen to stay open.
 */
package com.melvivik.writer.base.view.activity

import android.accounts.AccountManagerFuture
import android.accounts.OperationCanceledException
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.melvivik.writer.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActivityPreLoginTest {

    @Test
    fun needHelpOpensTheHelpPageAndContactUsWritesToTheContactAddress() {
        // setup takes the activity through create, start and resume, so its views and click
        // handlers are live.
        val activity = Robolectric.buildActivity(ActivityPreLogin::class.java).setup().get()

        activity.findViewById<TextView>(R.id.activityPreLogin_needHelpTextView).performClick()
        val help = shadowOf(activity).nextStartedActivity
        // Help opens in the app's own web view screen, with the help title and page passed as
        // extras.
        assertEquals(ActivityWebViewCommon::class.java.name, help.component!!.className)
        assertEquals(activity.getString(R.string.fragmentSettings_helpText), help.getStringExtra(ActivityWebViewCommon.EXTRA_TITLE))
        assertEquals("https://help.vendor.example/app/stu/en-us/Content/index.htm", help.getStringExtra(ActivityWebViewCommon.EXTRA_URL))

        val needAccount = activity.findViewById<TextView>(R.id.activityPreLogin_needAccountTextView)
        (needAccount.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(needAccount)
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // Only the part before '?' is compared, so any subject or body in the query doesn't
        // matter.
        assertEquals("mailto:support@writer.example", email.data.toString().substringBefore('?'))
    }

    @Test
    fun backingOutOfSignInLeavesThisScreenOpen() {
        val activity = Robolectric.buildActivity(ActivityPreLogin::class.java).setup().get()
        // As AccountManager's future does when the sign-in screen is left with back.
        activity.run(object : AccountManagerFuture<Bundle> {
            override fun getResult(): Bundle = throw OperationCanceledException()
            override fun getResult(timeout: Long, unit: TimeUnit?): Bundle = throw OperationCanceledException()
            override fun cancel(interrupt: Boolean) = false
            override fun isCancelled() = false
            // isDone is true, so run reads the result at once and meets the cancellation.
            override fun isDone() = true
        })
        assertFalse(activity.isFinishing)
    }
}
