/*
 * Edits the first checklist section of a project end to end. The test renames it, checks each task
 * row's video line against the server's data, drags the first task below the second, deletes the
 * third and saves. It then asks the project service for the details again to confirm the stored
 * names and order. Replies come through App.answer, which turns the callback-based
 * PWProjectService call into a returned value.
 */
package com.melvivik.writer.base.view.fragment.project

import android.app.AlertDialog
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectDetailsCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The screen is tall enough for all three task rows of the section, each with its video line. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ChecklistEditSectionTest {

    @Before
    fun setUp() = App.online()

    /** Drags the first row one row down by its order handle, as a finger does (the move is sent twice: the list hands the gesture over to its drag helper on the first). */
    private fun dragFirstDown(tasks: RecyclerView) {
        val row = tasks.getChildAt(0)
        val handle = row.findViewById<View>(R.id.customChecklistEditCategoryItem_orderLinearLayout)
        // The handle's rectangle is mapped into the list's coordinates because the touch events
        // are sent to the list, not to the row.
        val at = Rect().also { handle.getDrawingRect(it); tasks.offsetDescendantRectToMyCoords(handle, it) }
        val time = SystemClock.uptimeMillis()
        // Moving one pixel more than a row's height carries the dragged row past its neighbour:
        // rows A, B, C become B, A, C.
        val down = row.height + 1
        // All four events share one down time, so the list sees them as a single gesture.
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to down, MotionEvent.ACTION_MOVE to down, MotionEvent.ACTION_UP to down)
            .forEach { (action, dy) -> tasks.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.exactCenterX(), at.exactCenterY() + dy, 0)) }
    }

    @Test
    fun aSectionRenamedReorderedAndTrimmedIsSavedForTheProject() {
        val home = Projects.home()
        val details = Projects.openDetails(home, "Sect Essay")
        val project = details.mProjectDetails!!.project!!
        Projects.categories(details.requireView()).first().findViewById<View>(R.id.customChecklistCategoryLayout_categoryDetailEditLinearLayout).performClick()
        val edit = home.supportFragmentManager.findFragmentByTag(FragmentChecklistEditSection.TAG)!!.requireView()
        edit.findViewById<EditText>(R.id.customInputTextLayout_editText).setText("Kick-off")
        val tasks = edit.findViewById<RecyclerView>(R.id.fragmentChecklistEditSection_tasksRecyclerView)
        // The list fills after the section's data arrives, so the test waits for three children
        // before reading titles.
        App.awaitMain { tasks.childCount == 3 }
        val titles = { (0 until tasks.childCount).map { tasks.getChildAt(it).findViewById<TextView>(R.id.customChecklistEditCategoryItem_categoryItemTitleTextView).text.toString() } }
        val (first, second, third) = titles()
        // A task with a video shows the video line; one without hides it.
        val hasVideo = (App.answer<PWProjectDetailsCallback> { PWProjectService.requestProjectDetails(project.getProjectId(), it) } as PWProjectDetails).checklists!!.flatMap { it.categoryItems!! }.associate { it.itemTitle to !it.itemResourceUrl.isNullOrEmpty() }
        val videoShown = (0 until tasks.childCount).map { tasks.getChildAt(it).findViewById<View>(R.id.customChecklistEditCategoryItem_videoIndicatorTextView).visibility == View.VISIBLE }
        assertEquals(titles().map { hasVideo[it] }, videoShown)
        // Requiring at least one shown video line keeps the check from passing on a project whose
        // tasks have no videos.
        assertTrue(true in videoShown)

        dragFirstDown(tasks)
        App.awaitMain { titles() == listOf(second, first, third) }
        // With the order now second, first, third, the row at index 2 is still the third task,
        // which is selected for deletion.
        tasks.getChildAt(2).findViewById<View>(R.id.customChecklistEditCategoryItem_selectConstraintLayout).performClick()
        edit.findViewById<View>(R.id.fragmentChecklistEditSection_deleteTasksLinearLayout).performClick()
        (App.shown<DialogCustomAlert>(home).dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        App.awaitMain { tasks.childCount == 2 }
        // The action bar's right item saves the section and closes the edit screen, so the test
        // waits for the fragment to be removed.
        edit.findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()
        App.awaitMain { home.supportFragmentManager.findFragmentByTag(FragmentChecklistEditSection.TAG) == null }

        val saved = (App.answer<PWProjectDetailsCallback> { PWProjectService.requestProjectDetails(project.getProjectId(), it) } as PWProjectDetails).checklists!!.single { it.categoryName == "Kick-off" }
        // itemOrder is compared as a number, so the saved section must list second then first,
        // with the deleted task gone.
        assertEquals(listOf(second, first), saved.categoryItems!!.sortedBy { it.itemOrder!!.toInt() }.map { it.itemTitle })
    }
}
