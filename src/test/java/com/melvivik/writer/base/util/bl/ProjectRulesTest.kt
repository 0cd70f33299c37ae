/*
 * Checks the rules in BlCommon and ProjectAssembler that the project screens rest on. These cover
 * the due-status text and colour by days left, day counts across a clock change, and which
 * projects fall into the current, past and archived lists. They also cover checklist progress and
 * to-do counts, and the task limit per checklist category. project and category build their model
 * objects from JSON with Gson, with dates relative to today.
 */
package com.melvivik.writer.base.util.bl

import com.google.gson.Gson
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.project.CategoryItem
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the project screens rest on: due status, tabs, checklist progress, the task limit. */
@RunWith(RobolectricTestRunner::class)
class ProjectRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun project(days: Int, status: String = "active"): PWProject {
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        // The due date is formatted in Locale.US as yyyy-MM-dd from today in the default zone, so
        // project(0) is due today at 10:00 AM.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due.time)
        return Gson().fromJson("""{"name":"p$days","status":"$status","dueDateStr":"$date","dueTime":"10:00 AM"}""", PWProject::class.java)
    }

    /** A category as the server sends it; [done] of its items complete, [hidden] of them hidden. */
    private fun category(items: Int, done: Int = 0, hidden: Int = 0): PWChecklistCategory {
        // Items are numbered from 1: item i has order i*1000, is complete when i <= done, and is
        // hidden when i <= hidden. For example, category(3, done = 1) gives one complete item and
        // two open ones.
        val questions = (1..items).joinToString(",") {
            """{"userQuestion":"t$it","questionOrder":"${it * 1000}","complete":${it <= done},"visibleQuestion":${it > hidden}}"""
        }
        return Gson().fromJson("""{"userCategoryId":"c","checklistId":"l","questions":[$questions]}""", PWChecklistCategory::class.java)
    }

    @Test
    fun dueStatusTextAndColour() {
        assertEquals(listOf("Past due", "Due today", "Due tomorrow", "Due in 5 days"),
                listOf(-2L, 0L, 1L, 5L).map { BlCommon.getDueDateStatus(it, context) })
        val soon = context.getColor(R.color.fragmentProjects_colorProjectItemStatusDueSoon)
        val due = context.getColor(R.color.fragmentProjects_colorProjectItemStatusDue)
        // From 0 to 3 days left, a project takes the due-soon colour, while -1 (already past) and
        // 4 take the plain due colour.
        assertEquals(listOf(due, soon, soon, due), listOf(-1L, 0L, 3L, 4L).map { BlCommon.getDueDateColor(it, context) })
    }

    @Test
    fun aDueDateAfterTheClocksGoForwardIsStillWholeDaysAway() {
        val zone = TimeZone.getDefault()
        // Each day is taken at noon, well away from the 2 am switch.
        fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset); set(Calendar.HOUR_OF_DAY, 12) }
        val (forward, back) = day(2) to day(-5)
        // Summer time starts at 2 am the day after tomorrow and lasts the year round.
        TimeZone.setDefault(SimpleTimeZone(zone.rawOffset, "Forward", forward[Calendar.MONTH], forward[Calendar.DAY_OF_MONTH], 0, 7_200_000,
                back[Calendar.MONTH], back[Calendar.DAY_OF_MONTH], 0, 7_200_000))
        try {
            // The span to noon in three days loses an hour to the switch, yet it must still count
            // as 3 whole days, not 2.
            assertEquals(3L, BlCommon.getDateDifference(day(3).time))
        } finally {
            // Restored in finally, so a failed assertion doesn't leave the altered zone in place
            // for later tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun activeProjectsDueTodayOrLaterAreCurrentEarlierArePastInactiveAreArchived() {
        val today = PWProjectSummary(project(0), emptyList())
        val yesterday = PWProjectSummary(project(-1), emptyList())
        val archived = PWProjectSummary(project(3, "inactive"), emptyList())
        val all = arrayListOf(today, yesterday, archived)
        // Current is active and due today or later, past is active and due before today, and
        // archived is inactive whatever the due date (here three days ahead).
        assertEquals(listOf(today), BlCommon.getProjectSummariesCurrent(all))
        assertEquals(listOf(yesterday), BlCommon.getProjectSummariesPast(all))
        assertEquals(listOf(archived), BlCommon.getProjectSummariesArchived(all))
    }

    @Test
    fun checklistProgressTruncatesTheShareOfCompleteTasks() {
        val checklist = listOf(category(2, done = 2), category(1), PWChecklistCategory())
        // Three tasks with two complete give 2/3 = 66.6 %, truncated to 66, and the empty third
        // category adds nothing. The one open task is the only to-do, and a null checklist reads
        // as 0 %.
        assertEquals(66, BlCommon.getChecklistProgress(checklist))
        assertEquals(1, BlCommon.getChecklistTodoCount(checklist))
        assertEquals(0, BlCommon.getChecklistProgress(null))
    }

    @Test
    fun aCategoryTakesFourteenTasksHiddenOnesCounted() {
        // Hidden tasks still count toward the limit. With 13 tasks, one hidden, the add row comes
        // first, enabled, with itemOrder 13000.
        val open = ProjectAssembler.getChecklistCategoryItems(category(13, hidden = 1), projectId = "p")
        assertEquals(13, open.size)
        assertEquals(CategoryItem.Mode.CATEGORY_ITEM_MODE_ADD, open[0].itemMode.mode)
        assertTrue(open[0].isEnabled)
        assertEquals(13000, open[0].itemOrder)

        // With 14 tasks, one of them hidden, the add row is disabled and carries the max-tasks
        // message.
        val full = ProjectAssembler.getChecklistCategoryItems(category(14, hidden = 1), projectId = "p")[0]
        assertFalse(full.isEnabled)
        assertEquals(context.getString(R.string.fragmentProjectDetails_maxTasksReachedMessage), full.disabledMessage)
    }
}
