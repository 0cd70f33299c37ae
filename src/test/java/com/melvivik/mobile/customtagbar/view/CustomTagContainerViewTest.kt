/*
 * Checks how CustomTagContainerView lays out a row of tags with a visible limit, and how its
 * close, clear-all and more taps reach its listener. Each test builds the view from five tags with
 * a limit of three. Its listener records each callback as a string in events. shown() reads the
 * row back as the text each child displays.
 */
package com.melvivik.mobile.customtagbar.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melvivik.mobile.customtagbar.R
import com.melvivik.mobile.customtagbar.model.CustomTag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomTagContainerViewTest {

    private val events = ArrayList<String>()
    private val tags = arrayListOf(CustomTag("a", 1), CustomTag("b", 2), CustomTag("c", 3), CustomTag("d", 4), CustomTag("e", 5))
    /**
     * Built on the application context; JUnit creates a new instance per test method, so each test
     * gets its own bar, tag list and event log.
     */
    private val bar = CustomTagContainerView<Int>(RuntimeEnvironment.getApplication()).apply {
        setCustomTagContainerListener(object : CustomTagContainerView.CustomTagContainerListener<Int> {
            override fun onCustomTagRemoved(customTag: CustomTag<Int>?) { events += "removed ${customTag?.tagTitle}" }
            override fun onCustomTagClearAllClicked() { events += "clear all" }
            override fun onCustomTagMoreTagsClicked() { events += "more" }
        })
        setCustomTags(tags, 3)
    }
    private val row = bar.findViewById<LinearLayout>(R.id.customFilterOptions_mainLinearLayout)

    /** The text each tag in the row shows: the one of its three sub-layouts that is visible. */
    private fun shown() = (0 until row.childCount).map { i ->
        listOf(R.id.customTagLayout_tagNameTextView, R.id.customTagLayout_clearAllTextView, R.id.customTagLayout_moreTextView)
            .map { row.getChildAt(i).findViewById<TextView>(it) }
            .single { (it.parent as View).visibility == View.VISIBLE }.text.toString()
    }

    private fun click(index: Int, id: Int) = row.getChildAt(index).findViewById<View>(id).performClick()

    @Test
    fun showsAtMostMaxTagsVisiblePlusMoreTag() {
        // Child 0 is Clear all; with five tags and a limit of three, the other two collapse into
        // one more tag whose count is 5 - 3 = 2.
        assertEquals(listOf("Clear all", "a", "b", "c", "+2 more"), shown())
        click(4, R.id.customTagLayout_moreLayout)
        assertEquals(listOf("more"), events)

        // A limit of 0 shows every tag and no more tag.
        bar.setCustomTags(tags, 0)
        assertEquals(listOf("Clear all", "a", "b", "c", "d", "e"), shown())
    }

    @Test
    fun closingATagRemovesItAndCallsTheListener() {
        // Child 1 is the first tag, a.
        click(1, R.id.customTagLayout_closeButtonImageView)
        assertEquals(listOf("removed a"), events)
        assertEquals(listOf("Clear all", "b", "c", "d", "+1 more"), shown())
        // The view removes the tag from the very list it was given, so the test's own list drops
        // to four, and d moves into view beside +1 more.
        assertEquals(4, tags.size)
    }

    @Test
    fun clearAllEmptiesTheRowAndCallsTheListener() {
        click(0, R.id.customTagLayout_clearAllLayout)
        assertEquals(listOf("clear all"), events)
        assertEquals(0, row.childCount)
    }
}
