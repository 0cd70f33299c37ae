/*
 * Drives ExpandableRecyclerViewAdapter through a real RecyclerView in a Robolectric activity. A
 * small adapter subclass binds group titles and child labels to plain TextViews. The test taps
 * rows, reads back the visible texts and the expand/collapse events, then saves the expanded state
 * into a Bundle and restores it into a fresh adapter over the same groups. The main looper is
 * idled after every tap so the list has laid out the changed rows before they are read.
 */
package com.libs.expandablerecyclerview

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.libs.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.libs.expandablerecyclerview.models.ExpandableGroup
import com.libs.expandablerecyclerview.viewholders.ChildViewHolder
import com.libs.expandablerecyclerview.viewholders.GroupViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpandableRecyclerViewAdapterTest {

    /**
     * The viewType is ignored and every row is a bare TextView, so the text alone tells groups and
     * children apart.
     */
    private class Adapter(groups: List<ExpandableGroup<Point>>) : ExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder>(groups) {
        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int) = GroupViewHolder(TextView(parent.context))
        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int) = ChildViewHolder(TextView(parent.context))
        override fun onBindGroupViewHolder(holder: GroupViewHolder, flatPosition: Int, group: ExpandableGroup<*>) {
            (holder.itemView as TextView).text = group.title
        }
        /**
         * A child reads as its group title followed by its index in that group; the second child
         * of "A" reads "A1".
         */
        override fun onBindChildViewHolder(holder: ChildViewHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            (holder.itemView as TextView).text = "${group.title}$childIndex"
        }
    }

    @Test
    fun tappedGroupsShowTheirItemsUnderThemAndTheExpandedGroupsAreRestored() {
        // Group "A" has two children and "B" has one; the Point values are never read, only their
        // counts matter.
        val groups = listOf(ExpandableGroup("A", listOf(Point(), Point())), ExpandableGroup("B", listOf(Point())))
        val adapter = Adapter(groups)
        val events = ArrayList<String>()
        adapter.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
            override fun onGroupExpanded(group: ExpandableGroup<*>) { events += "+" + group.title }
            override fun onGroupCollapsed(group: ExpandableGroup<*>) { events += "-" + group.title }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }
        activity.setContentView(list)
        // The index counts laid-out rows, so the same index points at a different group once rows
        // above it expand.
        fun tapRow(index: Int): List<String> {
            list.getChildAt(index).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }
        // Lets the first layout run so that getChildAt finds rows before the first tap.
        shadowOf(Looper.getMainLooper()).idle()

        // The collapsed list is A, B; tapping row 1 (B) inserts its only child, B0, below it.
        assertEquals(listOf("A", "B", "B0"), tapRow(1))
        // Row 0 is still A; expanding it puts A0 and A1 between A and B, while B stays expanded.
        assertEquals(listOf("A", "A0", "A1", "B", "B0"), tapRow(0))
        // Tapping A again collapses only A, which brings back the list from the first tap.
        assertEquals(listOf("A", "B", "B0"), tapRow(0))
        // The listener gets one event per tap, in tap order, with + for expand and - for collapse.
        assertEquals(listOf("+B", "+A", "-A"), events)

        val state = Bundle().also { adapter.onSaveInstanceState(it) }
        // Only B was expanded, so the restored adapter counts A, B and B0, giving 3 flat items.
        val restored = Adapter(groups).also { it.onRestoreInstanceState(state) }
        assertEquals(3, restored.itemCount)
        // Flat position 2 binds to B0; the holder is created with the old list as its parent and
        // is never laid out.
        assertEquals("B0", restored.run { createViewHolder(list, getItemViewType(2)).also { bindViewHolder(it, 2) }.itemView.let { (it as TextView).text } })
    }
}
