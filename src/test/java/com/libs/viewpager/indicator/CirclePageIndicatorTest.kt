/*
 * Checks that a CirclePageIndicator attached to a ViewPager passes page selections on to its own
 * listener and draws a filled dot only for the current page. The pager has three pages and no
 * views, which is enough for a page count and a selection. Native graphics mode lets the test
 * render the indicator into a Bitmap and read back pixel colours.
 */
package com.libs.viewpager.indicator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CirclePageIndicatorTest {

    @Test
    fun indicatorFollowsThePagerAndForwardsItsEvents() {
        val context = RuntimeEnvironment.getApplication()
        val pager = ViewPager(context)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, obj: Any) = view === obj
        }
        val selected = ArrayList<Int>()
        val indicator = CirclePageIndicator(context)
        indicator.setViewPager(pager)
        indicator.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { selected += position }
        })

        // Moving from page 0 to page 2 fires onPageSelected once, and the indicator forwards it.
        pager.currentItem = 2

        assertEquals(listOf(2), selected)
        // Passing 0 for both measure specs means UNSPECIFIED, so the indicator chooses its own
        // size.
        indicator.measure(0, 0)
        indicator.layout(0, 0, indicator.measuredWidth, indicator.measuredHeight)
        val bitmap = Bitmap.createBitmap(indicator.width, indicator.height, Bitmap.Config.ARGB_8888)
        indicator.draw(Canvas(bitmap))
        // Three equal cells, one dot centred in each: only the current page's dot is filled.
        val filled = (0 until 3).map { bitmap.getPixel(indicator.width * (2 * it + 1) / 6, indicator.height / 2) != Color.TRANSPARENT }
        // With a width of 60, the sampled x values are 10, 30 and 50, one per page.
        assertEquals(listOf(false, false, true), filled)
    }
}
