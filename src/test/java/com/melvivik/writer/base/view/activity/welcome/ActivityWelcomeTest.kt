/*
 * Walks the first-run welcome screens: three pager pages, each checked for its step title and for
 * the indicator's page, then the final button that opens home. The welcome starts unmarked, and
 * after the walk the same preference helper reports it as shown. The finishing tap must also start
 * home and close the welcome activity.
 */
package com.melvivik.writer.base.view.activity.welcome

import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.libs.viewpager.indicator.CirclePageIndicator
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.base.view.activity.ActivityHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityWelcomeTest {

    @Test
    fun threePagesWithTheirIndicatorThenHomeAndOnlyOnFirstRun() {
        val activity = Robolectric.buildActivity(ActivityWelcome::class.java).setup().get()
        assertFalse(SharedPreferenceHelper.isWelcomeScreensShown(activity))
        val pager = activity.findViewById<ViewPager>(R.id.activityWelcome_viewPager)
        val indicator = activity.findViewById<CirclePageIndicator>(R.id.activityWelcome_viewPagerIndicator)
        val next = activity.findViewById<Button>(R.id.activityWelcome_nextButton)
        // The indicator's current page is read by reflection from its mCurrentPage field, so the
        // test can check that the indicator follows the pager on each page.
        val page = CirclePageIndicator::class.java.getDeclaredField("mCurrentPage").apply { isAccessible = true }
        val steps = listOf(R.string.fragmentWelcome_stepOneTitle, R.string.fragmentWelcome_stepTwoTitle, R.string.fragmentWelcome_stepThreeTitle)

        // Only two Next taps are made, on pages 0 and 1, so the loop ends on the third page with
        // its button not yet pressed.
        for (i in 0..2) {
            assertEquals(i, pager.currentItem)
            assertEquals(i, page.getInt(indicator))
            val step = (pager.adapter!!.instantiateItem(pager, i) as Fragment).requireView() as ViewGroup
            assertEquals(activity.getString(steps[i]), (step.getChildAt(0) as TextView).text)
            if (i < 2) next.performClick()
            // Idling the main looper runs the work posted by the tap, so the pager has moved
            // before the next round checks it.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(activity.getString(R.string.activityWelcome_getStartedButtonText), next.text)
        assertTrue(activity.findViewById<CheckBox>(R.id.activityWelcome_checkedTextView).isShown)

        // On the last page the same button reads as the get-started action, and this tap leaves
        // the welcome.
        next.performClick()

        assertEquals(ActivityHome::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The splash opens home from now on, even with "don't show again" left unchecked.
        assertTrue(SharedPreferenceHelper.isWelcomeScreensShown(activity))
    }
}
