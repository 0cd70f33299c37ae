/*
 * Checks, under Robolectric, the device-calendar events that go with a project. A project saved
 * with its calendar switch on gets an event in the calendar shown as 'Essay Planner'. Renaming it
 * keeps that event's id and adds events for its milestone and task, and deleting the project
 * removes all of them. A second test archives a project from its update form and checks that the
 * server lists it as inactive. DeviceCalendar answers the calendar content URIs from an in-memory
 * SQLite database, and the events helper reads that database directly with a join, so the checks
 * do not go through the app.
 */
package com.melvivik.writer.base.tool.calendar

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.widget.Switch
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.db.realm.RealmDBHelper
import com.melvivik.writer.base.view.activity.project.ActivityProjectCreate
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.fragment.project.Projects
import com.melvivik.writer.lib.projects.model.checklist.PWAddChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.project.PWMilestone
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails
import com.melvivik.writer.lib.projects.model.project.PWProjectStatus
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWAddChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectDetailsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsCallback
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's calendar provider, which Robolectric lacks: its calendars, events and reminders tables in memory. */
class DeviceCalendar : ContentProvider() {
    /**
     * Each provider instance gets its own in-memory database from create(null), so nothing carries
     * over between tests. Columns are untyped except _id, which as an integer primary key takes
     * the row id that insertOrThrow returns.
     */
    val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("create table calendars (_id integer primary key, account_name, account_type, name, calendar_displayName, calendar_color, calendar_access_level, visible, ownerAccount, sync_events)")
        execSQL("create table events (_id integer primary key, calendar_id, title, dtstart, dtend, eventTimezone)")
        execSQL("create table reminders (_id integer primary key, event_id, minutes, method)")
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        db.query(uri.pathSegments[0], projection, selection, args, null, null, sortOrder)
    /**
     * Returns the table URI with the new row id appended, such as .../events/5, so the app can
     * read the event id back from it. insertOrThrow throws on a failed insert instead of returning
     * -1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(Uri.parse("content://${uri.authority}/${uri.pathSegments[0]}"), db.insertOrThrow(uri.pathSegments[0], null, values))
    /**
     * Like query, update ignores any id segment, so only the selection limits which rows change.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = db.update(uri.pathSegments[0], values, selection, args)
    /**
     * A URI with an id, such as .../events/5, deletes only that row by _id and ignores the
     * selection. A bare table URI deletes by selection, which removes every row when the selection
     * is null.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        if (uri.pathSegments.size > 1) db.delete(uri.pathSegments[0], "_id = ?", arrayOf(uri.lastPathSegment))
        else db.delete(uri.pathSegments[0], selection, args)
}

@RunWith(RobolectricTestRunner::class)
class ProjectCalendarTest {

    @Before
    fun setUp() = App.online()

    /** (id, title) of each event in the app's own calendar, with its reminder's minutes. */
    private fun DeviceCalendar.events() = db.rawQuery("select e._id, e.title, r.minutes from events e join calendars c on e.calendar_id = c._id " +
            "left join reminders r on r.event_id = e._id where c.calendar_displayName = 'Essay Planner'", null).use {
        // Reads rows until the cursor runs out, and use closes the cursor afterwards. The left
        // join keeps events that have no reminder row, and events in any other calendar are never
        // counted.
        generateSequence { if (it.moveToNext()) Triple(it.getLong(0), it.getString(1), it.getInt(2)) else null }.toList()
    }

    @Test
    fun calendarEventFollowsTheProjectMadeUpdatedAndDeletedInTheForms() {
        // Registers the provider under the calendar authority, so the app's CalendarContract URIs
        // reach it; this has to happen before the form saves.
        val calendar = Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
        // Both calendar permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val home = Projects.home()
        home.findViewById<View>(R.id.fragmentProjectsBase_addProjectFAB).performClick()
        val create = App.follow(home) { it is ActivityProjectCreate } as ActivityProjectCreate
        Projects.name(create, "Cal Paper")
        // With the switch on, saving should write the project's event.
        create.findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch).isChecked = true
        val made = Projects.save(create)
        // single() fails unless the first save left exactly one event in the app's calendar.
        val (eventId, title, minutes) = calendar.events().single()
        // 1440 minutes is 24 × 60, a reminder one day ahead, and the title is the project name
        // after 'Project : '.
        assertEquals("Project : Cal Paper" to 1440, title to minutes)

        // A task due in three days, added as the task screen adds one; the list refresh keeps the project's checklist.
        val category = (App.answer<PWProjectDetailsCallback> { PWProjectService.requestProjectDetails(made.getProjectId(), it) } as PWProjectDetails).checklists!!.first()
        App.answer<PWAddChecklistCategoryItemCallback> { PWProjectService.addChecklistCategoryItem(PWAddChecklistCategoryItemRequest.Builder(
            WriterApplication.getInstance().pwModuleId.toString(), WriterApplication.getInstance().pwUserId.toString(), category.categoryId!!, made.getProjectId(),
            category.checklistId!!).addChecklistCategoryItem(4000, "Draft intro", Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }).build(), it) }
        Projects.refresh(home, 0, "Cal Paper")

        // A milestone as the web planner gives one, then the update form renames the project.
        made.milestones = arrayListOf(PWMilestone("Outline", Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }, false).apply { milestoneId = "m1" })
        val update = Projects.updateForm(made)
        // The update form has to open with the calendar switch still on for a project saved with
        // it on.
        assertTrue(update.findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch).isChecked)
        Projects.name(update, "Cal Paper 2")
        val updated = Projects.save(update)
        // The rename updates the first event in place: the event with the new title keeps the id
        // from the first save instead of being a new row.
        assertEquals(eventId, calendar.events().single { it.second == "Project : Cal Paper 2" }.first)
        // Compared as a set, so order doesn't matter, but there must be exactly these three
        // titles. The milestone and task titles name the renamed project, and the task's title
        // also names its checklist.
        assertEquals(setOf("Project : Cal Paper 2", "Milestone: Outline (Project:Cal Paper 2)", "Task: Draft intro (Project:Cal Paper 2, Checklist:Getting Started)"),
            calendar.events().map { it.second }.toSet())

        val delete = Projects.updateForm(updated)
        // Delete asks for confirmation first, and pressing the dialog's negative button is what
        // goes on to finish the form here.
        delete.findViewById<View>(R.id.activityProjectEditBase_deleteButton).performClick()
        (App.shown<DialogCustomAlert>(delete).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        App.awaitMain { delete.isFinishing }
        // The form returns action code 9963 under 'result_data_action', and 0 is read if the extra
        // is missing.
        assertEquals(9963, shadowOf(delete).resultIntent.getIntExtra("result_data_action", 0))
        // Every event in the app's calendar is gone, not only the project's own event.
        assertEquals(emptyList<Any>(), calendar.events())
        // The local Realm record of the project's calendar event is cleared as well.
        assertFalse(RealmDBHelper.getInstance().isCalendarEventAvailable(made.getProjectId()))
    }

    @Test
    fun archiveFromTheUpdateFormArchivesOnTheServer() {
        Projects.home()
        val form = Projects.updateForm(Projects.seed("Arc Paper", 6))
        // Archive finishes the form without a confirmation dialog.
        form.findViewById<View>(R.id.activityProjectEditBase_archiveButton).performClick()
        App.awaitMain { form.isFinishing }
        // The archive result is RESULT_OK with action code 9975 under 'result_data_action'.
        assertEquals(Activity.RESULT_OK to 9975, shadowOf(form).resultCode to shadowOf(form).resultIntent.getIntExtra("result_data_action", 0))

        // Lists the projects from the service again, so the status comes from the server's answer
        // and not from the form's copy.
        val listed = (App.answer<PWProjectsCallback> { PWProjectService.requestProjects(it) } as PWProjectResponse.ProjectsResponse).projects
        // single fails if the name is listed twice or not at all.
        assertEquals(PWProjectStatus.INACTIVE, listed!!.single { it.getProjectName() == "Arc Paper" }.getProjectStatus())
    }
}
