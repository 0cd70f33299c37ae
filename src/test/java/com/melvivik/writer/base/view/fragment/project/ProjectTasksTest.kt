/*
 * Adds, renames and deletes a task in a project's first checklist category. With touch exploration
 * on, the add button must open the task creation screen instead of a dialog. A task's video must
 * open the full-screen player with the server's video path. Each test opens a project by name
 * through open, which stores its details fragment for rows, titles and task. Edit screens are
 * driven through title and done, and their results are handed back to home with App.result.
 */
package com.melvivik.writer.base.view.fragment.project

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.activity.project.ActivityTaskCreate
import com.melvivik.writer.base.view.activity.project.ActivityTaskEdit
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.project.DialogAddTask
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectTasksTest {

    /**
     * home is set fresh in setUp before each test; details is set only by open, so a test must
     * call it before touching rows.
     */
    private lateinit var home: ActivityHome
    private lateinit var details: FragmentProjectDetails

    @Before
    fun setUp() {
        App.online()
        home = Projects.home()
    }

    private fun open(name: String) {
        details = Projects.openDetails(home, name)
    }

    /** The "Getting Started" category's rows, as they show now. */
    private fun rows() = Projects.tasks(Projects.categories(details.requireView()).first())

    /**
     * titles drops row 0, which carries the add button, so a title's index is one less than its
     * row.
     */
    private fun titles() = rows().drop(1).map { it.findViewById<TextView>(R.id.customChecklistCategoryItem_categoryItemTitleTextView).text.toString() }

    /**
     * Adds one back to match rows; a title not on screen gives index -1 and so returns row 0, the
     * add row.
     */
    private fun task(title: String) = rows()[titles().indexOf(title) + 1]

    private fun FragmentActivity.title(text: String) = findViewById<View>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
        .findViewById<EditText>(R.id.customInputTextLayout_editText).setText(text)

    private fun FragmentActivity.done() = findViewById<CustomActionBar>(R.id.activityTaskEditBase_customActionBar)
        .findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()

    @Test
    fun aTaskIsAddedFromTheDialogThenRenamedAndDeletedOnItsScreen() {
        open("Task Essay")
        // Without touch exploration, the add button shows DialogAddTask.
        rows()[0].findViewById<View>(R.id.fragmentProjectDetail_addCategoryItemLinearLayout).performClick()
        (App.shown<DialogAddTask>(home).dialog as AlertDialog).run {
            findViewById<EditText>(R.id.dialogAddTask_titleTextInputEditText).setText("Book a library room")
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        App.awaitMain { "Book a library room" in titles() }

        task("Book a library room").findViewById<View>(R.id.customChecklistCategoryItem_mainLinearLayout).performClick()
        // App.started gives the request intent and the started task screen, which App.result later
        // needs to send the result back to home.
        val (request, edit) = App.started<ActivityTaskEdit>(home)
        edit.title("Book a study room")
        edit.done()
        App.result(home, request, edit)
        // Both conditions are checked, so the task was renamed in place rather than added again.
        App.awaitMain { "Book a study room" in titles() && "Book a library room" !in titles() }

        task("Book a study room").findViewById<View>(R.id.customChecklistCategoryItem_mainLinearLayout).performClick()
        val (again, delete) = App.started<ActivityTaskEdit>(home)
        delete.findViewById<View>(R.id.activityTaskEditBase_deleteButton).performClick()
        (App.shown<DialogCustomAlert>(delete).dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        App.result(home, again, delete)
        // Three titles remain, the count before this test added one.
        App.awaitMain { "Book a study room" !in titles() && titles().size == 3 }
    }

    @Test
    fun withTalkBackOnTheAddButtonOpensTheTaskScreen() {
        val accessibility = RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(accessibility).setEnabled(true)
        shadowOf(accessibility).setTouchExplorationEnabled(true)
        open("Task Report")
        rows()[0].findViewById<View>(R.id.fragmentProjectDetail_addCategoryItemLinearLayout).performClick()
        val (request, create) = App.started<ActivityTaskCreate>(home)
        create.title("Ask the librarian")
        create.done()
        App.result(home, request, create)
        App.awaitMain { "Ask the librarian" in titles() }
    }

    @Test
    fun aTasksVideoOpensTheMediaPlayer() {
        open("Task Video")
        task("Read the assignment and underline what it asks for").findViewById<View>(R.id.customChecklistCategoryItem_playVideoLinearLayout).performClick()
        val player = shadowOf(home).nextStartedActivity
        assertEquals(ActivityVideoFullScreen::class.java.name, player.component!!.className)
        // The player receives the video path as an extra built from the test server's url.
        assertEquals("${App.server.url()}/media/frames-3366cc-2.mp4", player.getStringExtra("videoPath"))
    }
}
