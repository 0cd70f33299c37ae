/*
 * Checks the project details screen and its checklist rows: the title and to-do count, and a tick
 * the server refuses because its task was deleted. It also covers a tick whose reply arrives after
 * the row is rebound to another task, and a rebound row that must show its new task's due date and
 * video line. task reads the task bound to a row, and holder lets a test rebind a holder itself,
 * as the list does when it recycles rows.
 */
package com.melvivik.writer.base.view.fragment.project

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.ui.project.CustomChecklistCategoryItemLayout
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.PWDeleteChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.net.checklist.PWChecklistService
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWDeleteChecklistCategoryItemCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox where Retrofit calls back on the main thread, as on a device
class ProjectDetailsTest {

    companion object {
        @BeforeClass @JvmStatic
        fun retrofitOnAndroid() = App.retrofitOnAndroid()
    }

    @Before
    fun setUp() = App.online()

    @Test
    fun aRowOpensTheChecklistByCategoryAndATickedTaskCountsAsDone() {
        val details = Projects.openDetails(Projects.home(), "Det Essay").requireView()
        assertEquals("Det Essay", details.findViewById<TextView>(R.id.fragmentProjectDetails_projectTitleTextView).text)
        val todo = { details.findViewById<TextView>(R.id.fragmentProjectDetails_projectChecklistTitleTaskCountTextView).text.toString() }
        // The count text is kept as a string so the wait below can tell when it changes.
        val before = todo()

        // Row 0 carries the add button, so index 1 is the first task.
        Projects.tasks(Projects.categories(details).first())[1].findViewById<CheckBox>(R.id.customChecklistCategoryItem_itemCheckBox).isChecked = true
        App.awaitMain { todo() != before }
    }

    /** The task a row is bound to. */
    private fun View.task() = CustomChecklistCategoryItemLayout::class.java.getDeclaredField("mChecklistCategoryItem").apply { isAccessible = true }
        .get(findViewById(R.id.fragmentChecklistCategoryItem_customChecklistCategoryItemLayout)) as PWChecklistCategoryItem

    /** A holder of [category]'s task list bound to row [position], and its binding to another row, as the list recycles it. */
    private fun holder(category: View, position: Int): Pair<RecyclerView.ViewHolder, (Int) -> Unit> {
        val list = category.findViewById<RecyclerView>(R.id.customChecklistCategoryLayout_recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder is created for the position's own view type and bound through the returned
        // lambda, which binds it at once to position and can rebind it later.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        return holder to { at: Int -> adapter.bindViewHolder(holder, at) }.also { it(position) }
    }

    @Test
    fun aTickTheServerRefusesIsUndoneAndATicksReplyGoesToItsOwnTaskAfterTheRowIsRebound() {
        val category = Projects.categories(Projects.openDetails(Projects.home(), "Det Refused").requireView()).first()
        val rows = Projects.tasks(category)
        val removed = rows[1].task()
        // The second row's task is deleted on the server first, so the tick that follows is
        // refused.
        App.answer<PWDeleteChecklistCategoryItemCallback> { PWChecklistService.deleteChecklistCategoryItem(
            PWDeleteChecklistCategoryItemRequest.Builder(removed.itemUid!!, WriterApplication.getInstance().pwUserId.toString()).build()[0], it) }
        val box = rows[1].findViewById<CheckBox>(R.id.customChecklistCategoryItem_itemCheckBox)
        box.isChecked = true
        // The box being visible again marks the end of the request; then both the box and the task
        // must be unticked.
        App.awaitMain { box.visibility == View.VISIBLE }
        assertFalse(box.isChecked)
        assertFalse(removed.itemIsComplete)

        val (holder, bind) = holder(category, 2)
        val ticked = holder.itemView.task()
        holder.itemView.findViewById<CheckBox>(R.id.customChecklistCategoryItem_itemCheckBox).isChecked = true
        // The holder is rebound to row 3 before the reply arrives, yet the reply must mark the
        // row-2 task it was sent for and leave row 3's task alone.
        bind(3)
        val other = holder.itemView.task()
        // Waiting on either task keeps the wait from hanging if the reply lands on the wrong one;
        // the asserts below then tell which.
        App.awaitMain { ticked.itemIsComplete || other.itemIsComplete }
        assertTrue(ticked.itemIsComplete)
        assertFalse(other.itemIsComplete)
    }

    @Test
    fun aRowReboundToADatedTaskWithAVideoShowsItsDueDateAndVideoLine() {
        val category = Projects.categories(Projects.openDetails(Projects.home(), "Det Rebound").requireView()).first()
        val withVideo = Projects.tasks(category)[1].task()
        // The due date is set on the row-1 task model directly, without a server call, so only
        // binding a row to it can show it.
        withVideo.itemDueDate = "2030-01-15"
        val (holder, bind) = holder(category, 2)
        val row = holder.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.customChecklistCategoryItem_categoryItemDueInTextView).visibility)
        bind(1)
        for (id in listOf(R.id.customChecklistCategoryItem_categoryItemDueInTextView, R.id.customChecklistCategoryItem_categoryItemDueInDividerView,
                R.id.customChecklistCategoryItem_videoIndicatorTextView)) assertEquals(View.VISIBLE, row.findViewById<View>(id).visibility)
    }
}
