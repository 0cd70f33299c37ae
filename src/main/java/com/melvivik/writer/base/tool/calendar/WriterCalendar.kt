/*
 * Mirrors writing projects, their milestones and their dated checklist items into a device
 * calendar owned by the app, through the Android CalendarContract provider, and keeps a Realm
 * record for every event it creates. Public entry points take project summaries, read each
 * project's stored calendar flag, and then edit or add the project event; after a successful push
 * the project's milestone and checklist events are deleted and recreated. Each event gets a random
 * six-digit ID that is written as the provider row ID and reused for its reminder and its Realm
 * record, so later edits and deletes look it up through Realm. The calendar itself is created
 * lazily before a project push, and its provider ID is stored in Realm for event inserts.
 */
package com.melvivik.writer.base.tool.calendar

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import android.util.Log

import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.db.realm.RealmDBHelper
import com.melvivik.writer.base.model.calendar.CalendarEvent
import com.melvivik.writer.base.model.realm.CalendarItemCategoryItem
import com.melvivik.writer.base.model.realm.CalendarItemMilestone
import com.melvivik.writer.base.model.realm.CalendarItemProject
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.project.PWMilestone
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

/**
 * Holds no state of its own: persistent state lives in Realm through RealmDBHelper and in the
 * calendar provider, and each provider call fetches a fresh ContentResolver from the application
 * instance, with most of them skipping their work and returning null when that resolver is null.
 */
object WriterCalendar {
    private val TAG: String = WriterCalendar::class.java.simpleName

    //region Project Calendar Events Methods

    fun isCalendarEventAvailable(projectId: String): Boolean {
        // Delegates to Realm rather than querying the provider; getInstance()!! throws if the
        // helper has no instance.
        return RealmDBHelper.getInstance()!!.isCalendarEventAvailable(projectId)
    }

    fun migrateCalendarProjectEvents(context: Context, projectSummaries: ArrayList<PWProjectSummary>?) {
        if (projectSummaries != null) {
            for (projectSummary in projectSummaries) {
                // A stored ID of zero or less means no legacy event was saved for this project;
                // both checks must pass before the project is carried into Realm.
                val calendarEventId: Int = SharedPreferenceHelper.getStoredCalendarEventId(context, projectSummary.project!!.getProjectId())
                val calendarEventFound: Boolean = SharedPreferenceHelper.isCalendarAvailable(context, calendarEventId)
                if (calendarEventId > 0 && calendarEventFound) {
                    // Carries the legacy event over as a Realm project record with the calendar
                    // flag on, keeping the same provider event ID.
                    RealmDBHelper.getInstance()!!.pushCalendarItem(CalendarItemProject(projectSummary.project!!.getProjectId(), calendarEventId, true))
                    val milestoneEventIds: String? = SharedPreferenceHelper.getStoredMilestoneCalendarEventIds(context, projectSummary.project!!.getProjectId())
                    if (milestoneEventIds != null) {
                        // Legacy milestone IDs are one slash-separated string, e.g. "12/34"
                        // becomes deletions of events 12 and 34; a non-numeric part makes toInt
                        // throw, nothing here catches it, and the loop and the preference cleanup
                        // are then skipped.
                        val milestoneIdsArr = milestoneEventIds.trim().split("/")
                        for (milestoneId in milestoneIdsArr) {
                            deleteEventFromCalendar(milestoneId.toInt())
                        }
                    }
                }
            }
            // Runs after the loop, even for an empty list, so legacy preferences are cleared once
            // every project has been handled; a null list leaves them in place.
            SharedPreferenceHelper.removeLegacyPreferences(context)
            SharedPreferenceHelper.updateLoadingForFirstTime(context)
        }
    }

    /**
     * Re-syncs every project that has a Realm calendar record: projects still present are pushed
     * in update mode with their stored flag, and records with no matching summary have their
     * events deleted. Nothing happens when either list is null or empty, so an empty summary list
     * never wipes events.
     */
    fun updateProjectEventsInCalendar(projectSummaries: ArrayList<PWProjectSummary>?) {
        val calendarItemProjects = RealmDBHelper.getInstance()!!.getCalendarItems()
        if (calendarItemProjects != null && calendarItemProjects.isNotEmpty() && projectSummaries != null && projectSummaries.isNotEmpty()) {
            for (calendarItemProject in calendarItemProjects) {
                val matchingProjectSummary: PWProjectSummary? = findProjectSummary(projectSummaries, calendarItemProject.projectId)
                if (matchingProjectSummary != null) {
                    pushProjectEventToCalendar(calendarItemProject.addedToCalendar, matchingProjectSummary, CalendarEvent.MODE_UPDATE)
                } else {
                    // projectId!! throws for a record without a project ID; that exception is
                    // outside any try and ends the loop.
                    deleteCalendarEvent(calendarItemProject.projectId!!)
                }
            }
        }
    }

    /**
     * Single-project form of the batch update; a null summary or a summary without a project is
     * ignored.
     */
    fun updateProjectEventInCalendar(projectSummary: PWProjectSummary?) {
        if (projectSummary?.project != null) {
            val calendarItemProject = RealmDBHelper.getInstance()!!.getCalendarItem(projectSummary.project!!.getProjectId())
            // Only a record whose project ID matches goes down the update path; otherwise the
            // project is treated as having no calendar entry.
            if (calendarItemProject != null && calendarItemProject.projectId == projectSummary.project!!.getProjectId()) {
                pushProjectEventToCalendar(calendarItemProject.addedToCalendar, projectSummary, CalendarEvent.MODE_UPDATE)
            } else {
                // With no Realm record the delete's lookup yields null, the !! inside its try
                // throws, and the failure is only logged, so nothing is removed.
                deleteCalendarEvent(projectSummary.project!!.getProjectId())
            }
        }
    }

    /**
     * Returns the first summary in list order whose project ID equals projectId, or null when the
     * ID is null or nothing matches; summaries without a project are skipped.
     */
    private fun findProjectSummary(projectSummaries: ArrayList<PWProjectSummary>, projectId: String?): PWProjectSummary? {
        if (projectId != null) {
            val projectSummariesFiltered: List<PWProjectSummary> = projectSummaries
                    .filter { temp: PWProjectSummary -> temp.project != null && temp.project!!.getProjectId() == projectId }
            val projectSummaryIterator: Iterator<PWProjectSummary> = projectSummariesFiltered.iterator()
            if (projectSummaryIterator.hasNext()) {
                return projectSummaryIterator.next()
            }
        }
        return null
    }

    /**
     * Entry point for one project. isCalendarOn is the calendar flag to apply, and eventMode
     * decides whether a project with the flag off loses an existing event (MODE_UPDATE) or is left
     * alone.
     */
    fun pushProjectEventToCalendar(isCalendarOn: Boolean, projectSummary: PWProjectSummary, eventMode: CalendarEvent) {
        var pushed = false
        Log.d(TAG, "[WriterCalendar::pushProjectEventToCalendar]Project ID to Add: " + projectSummary.project!!.getProjectId())
        // Ensures the app calendar exists before any event insert, since addEventToCalendar reads
        // its ID from Realm.
        createCalendar()
        // Read before any add or edit, so the off branch below sees the state from before this
        // call.
        val calendarEventAvailable: Boolean = isCalendarEventAvailable(projectSummary.project!!.getProjectId())
        if (isCalendarOn) {
            if (calendarEventAvailable) {
                pushed = editCalendarEvent(
                        projectSummary.project!!.getProjectId(),
                        projectSummary.project!!.getProjectName(),
                        projectSummary.project!!.getProjectDueDate())
            } else {
                pushed = addCalendarEvent(
                        projectSummary.project!!.getProjectId(),
                        projectSummary.project!!.getProjectName(),
                        projectSummary.project!!.getProjectDueDate())
            }
            // Children are re-pushed only when the project event was written; both pushes first
            // delete the project's existing child events, so calling this twice does not duplicate
            // them.
            if (pushed) {
                pushMilestoneEventsToCalendar(projectSummary.project!!.milestones,
                        projectSummary.project!!.getProjectId(),
                        projectSummary.project!!.getProjectName())
                pushCategoryItemEventsToCalendar(projectSummary.checklists,
                        projectSummary.project!!.getProjectId(),
                        projectSummary.project!!.getProjectName())
            }
        } else {
            Log.d(TAG, "[WriterCalendar::pushProjectEventToCalendar]Calender off. No need to add events to calendar")
            // Turning a project off deletes its event and all child events, but only when updating
            // an existing entry; in any other mode with the flag off the only provider work is the
            // calendar creation above.
            if (eventMode == CalendarEvent.MODE_UPDATE && calendarEventAvailable) {
                deleteCalendarEvent(projectSummary.project!!.getProjectId())
            }
        }
    }

    /**
     * Inserts a new one-hour project event at the converted due date with a reminder, then records
     * it in Realm with the flag on. Returns false when the provider returns no URI or any step
     * throws.
     */
    private fun addCalendarEvent(projectId: String, projectName: String?, projectDueDate: Date): Boolean {
        Log.d(TAG, "ProjectID:$projectId::ProjectName:$projectName::DueDate:$projectDueDate")
        var result = false
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = getDate(projectDueDate)
        val dueDateMills = calendar.timeInMillis
        // Calendar is lenient, so adding one hour to HOUR_OF_DAY rolls past midnight: a 23:30
        // start ends at 00:30 the next day.
        calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] + 1
        val dueDayEndMills = calendar.timeInMillis
        // nextInt(900000) yields 0..899999, so IDs range from 100000 to 999999; the same number
        // becomes the provider row ID, the reminder's event ID and the ID stored in Realm.
        val calEventId = Random().nextInt(900000) + 100000
        Log.d(TAG, "Calendar event id: $calEventId")
        try {
            val insertedCalendarUri = addEventToCalendar("Project : $projectName", dueDateMills, dueDayEndMills, calEventId)
            if (insertedCalendarUri != null) {
                Log.d(TAG, "Inserted URI:$insertedCalendarUri")
            } else {
                Log.d(TAG, "Inserted URI:" + "empty")
                // Without an inserted event there is nothing to remind or record, so the method
                // stops with false before touching Realm.
                return result
            }
            // A missing reminder is only logged; the event is still recorded and counts as pushed.
            val insertedReminderUri = addReminderToCalendar(calEventId)
            if (insertedReminderUri != null) {
                Log.d(TAG, "Inserted Reminder URI:$insertedReminderUri")
            } else {
                Log.d(TAG, "Inserted Reminder URI:" + "empty")
            }
            RealmDBHelper.getInstance()!!.pushCalendarItem(CalendarItemProject(projectId, calEventId, true))
            result = true
        } catch (ex: Exception) {
            Log.d(TAG, "[WriterCalendar::addCalendarEvent]Exception Occurred: " + ex.message)
        }
        return result
    }

    /**
     * Updates the stored project event in place. Precondition: a Realm record exists for
     * projectId, otherwise the !! below throws before the try and reaches the caller.
     */
    private fun editCalendarEvent(projectId: String, projectName: String?, projectDueDate: Date): Boolean {
        Log.d(TAG, "ProjectID:$projectId::ProjectName:$projectName::DueDate:$projectDueDate")
        var result = false
        val calendarItemProject = RealmDBHelper.getInstance()!!.getCalendarItem(projectId)!!
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = getDate(projectDueDate)
        val dueDateMills = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] + 1
        val dueDayEndMills = calendar.timeInMillis
        val projectNameModified = "Project : $projectName"
        try {
            val updated = editEventInCalendar(calendarItemProject.calendarEventId, projectNameModified, dueDateMills, dueDayEndMills)
            Log.d(TAG, "Updated Rows[editCalendarEvent]: $updated")
            // Zero updated rows means the stored ID no longer matches a provider event, so a new
            // event with a new random ID is added instead; a null count (no resolver) falls to the
            // else branch and is reported as success.
            if (updated != null && updated == 0) {
                result = addCalendarEvent(projectId, projectName, projectDueDate)
            } else {
                // Re-records the same event ID with the flag on.
                RealmDBHelper.getInstance()!!.pushCalendarItem(CalendarItemProject(projectId, calendarItemProject.calendarEventId, true))
                result = true
            }
        } catch (ex: Exception) {
            Log.d(TAG, "[WriterCalendar::editCalendarEvent]Exception Occurred: " + ex.message)
        }
        return result
    }

    /**
     * Removes the project event and its milestone and checklist events from the provider. The
     * Realm record is kept with the flag off rather than removed, so the project's event ID stays
     * known. An exception, including one from a missing record, stops the remaining steps and is
     * only logged.
     */
    fun deleteCalendarEvent(projectId: String) {
        try {
            val calendarItemProject = RealmDBHelper.getInstance()!!.getCalendarItem(projectId)
            val deleted = deleteEventFromCalendar(calendarItemProject!!.calendarEventId)
            Log.d(TAG, "Number of rows deleted[deleteCalendarEvent]: $deleted")
            RealmDBHelper.getInstance()!!.pushCalendarItem(CalendarItemProject(projectId, calendarItemProject.calendarEventId, false))
            deleteAllMilestonesCalendarEventsForAProject(projectId)
            deleteAllCategoryItemCalendarEventsForAProject(projectId)
        } catch (ex: Exception) {
            Log.d(TAG, "[WriterCalendar::deleteCalendarEvent]Exception Occurred: " + ex.message)
        }
    }
    //endregion

    //region Milestones Events Methods
    fun pushMilestoneEventsToCalendar(milestones: List<PWMilestone>?,
                                      projectId: String?, projectName: String?) {
        // Clearing first makes the push a full replace: every milestone gets a fresh event and ID.
        // A null projectId throws here.
        deleteAllMilestonesCalendarEventsForAProject(projectId!!)
        // Milestones are only added while the project has a Realm calendar record.
        if (isCalendarEventAvailable(projectId)) {
            if (milestones != null && milestones.isNotEmpty()) {
                for (milestone in milestones) {
                    val milestoneTitle: String = "Milestone: " + milestone.milestoneName + " (Project:" + projectName + ")"
                    // milestoneId!! throws for a milestone without an ID, stopping the remaining
                    // milestones.
                    addMilestoneEvent(milestoneTitle, milestone.milestoneDueDate.time, milestone.milestoneId!!, projectId)
                }
            }
        }
    }

    /**
     * Adds a one-hour milestone event: start and end are fixed offsets of 16220000 and 19820000 ms
     * from the converted due date, which puts the end 3600000 ms (one hour) after the start. A
     * null date goes through getDate's fallback.
     */
    private fun addMilestoneEvent(eventTitle: String, milestoneDueDate: Date?,
                                  milestoneId: String, projectId: String) {
        Log.d(TAG, "EventTitle:" + eventTitle + "::MilestoneId:" + milestoneId + "::" +
                "MilestoneDueDate:" + milestoneDueDate + "::ProjectId:" + projectId)
        val startMills = getDate(milestoneDueDate)?.time?.plus(16220000)!!
        val endMills = getDate(milestoneDueDate)?.time?.plus(19820000)!!
        val calEventId = Random().nextInt(900000) + 100000
        Log.d(TAG, "Milestone Event Id: $calEventId")
        try {
            val insertedCalendarUri = addEventToCalendar(eventTitle, startMills, endMills, calEventId)
            if (insertedCalendarUri != null) {
                Log.d(TAG, "Inserted URI:$insertedCalendarUri")
            } else {
                Log.d(TAG, "Inserted URI:" + "empty")
                // No event means no reminder and no Realm record, so the milestone has no calendar
                // entry until the next push.
                return
            }
            val insertedReminderUri = addReminderToCalendar(calEventId)
            if (insertedReminderUri != null) {
                Log.d(TAG, "Inserted Reminder URI:$insertedReminderUri")
            } else {
                Log.d(TAG, "Inserted Reminder URI:" + "empty")
            }
            // Recorded with the flag on under the milestone's own ID and linked to its project, so
            // the project-level delete can find it.
            RealmDBHelper.getInstance()!!.pushMilestoneCalendarItem(CalendarItemMilestone(milestoneId, projectId, calEventId, true))
        } catch (ex: Exception) {
            Log.d(TAG, "[WriterCalendar::addCalendarEvent]Exception Occurred: " + ex.message)
        }
    }

    /**
     * Updates a stored milestone event to a new title and time using the same offsets as
     * addMilestoneEvent and re-records it with the flag on; the record is written whatever the
     * updated row count. Exceptions, including one from a missing Realm record, propagate to the
     * caller.
     */
    @Throws(Exception::class)
    private fun editMilestoneEvent(eventTitle: String, milestoneDueDate: Date?,
                                   milestoneId: String, projectId: String) {
        Log.d(TAG, "EventTitle:" + eventTitle + "::MilestoneId:" + milestoneId + "::" +
                "MilestoneDueDate:" + milestoneDueDate + "::ProjectId:" + projectId)
        val calendarItemMilestone: CalendarItemMilestone = RealmDBHelper.getInstance()!!.getMilestoneCalendarItem(milestoneId)!!

        val startMills = getDate(milestoneDueDate)?.time?.plus(16220000)!!
        val endMills = getDate(milestoneDueDate)?.time?.plus(19820000)!!
        val updated = editEventInCalendar(calendarItemMilestone.milestoneEventId, eventTitle, startMills, endMills)
        Log.d(TAG, "Updated Rows[editMilestoneEvent]: $updated")
        RealmDBHelper.getInstance()!!.pushMilestoneCalendarItem(CalendarItemMilestone(milestoneId, projectId, calendarItemMilestone.milestoneEventId, true))
    }

    /**
     * Deletes every milestone event recorded for the project and re-records each with the flag
     * off, keeping its event ID. A null helper instance or an empty list does nothing.
     */
    private fun deleteAllMilestonesCalendarEventsForAProject(projectIdToDelete: String) {
        val calendarMilestoneItems: List<CalendarItemMilestone>? = RealmDBHelper.getInstance()?.getMilestoneCalendarItems(projectIdToDelete)
        if (calendarMilestoneItems != null && calendarMilestoneItems.isNotEmpty()) {
            for (calendarMilestoneItem in calendarMilestoneItems) {
                val deleted = deleteEventFromCalendar(calendarMilestoneItem.milestoneEventId)
                Log.d(TAG, "Number of rows deleted[deleteAllMilestonesCalendarEventsForAProject]: $deleted")
                RealmDBHelper.getInstance()!!.pushMilestoneCalendarItem(CalendarItemMilestone(calendarMilestoneItem.milestoneId, calendarMilestoneItem.projectId, calendarMilestoneItem.milestoneEventId, false))
            }
        }
    }
    //endregion

    //region Category Items Events Methods
    private fun pushCategoryItemEventsToCalendar(checklistCategories: List<PWChecklistCategory>?, projectId: String?, projectName: String?) {
        // Same replace pattern as the milestone push: clear the project's checklist events, then
        // add one per dated item while the project record exists.
        deleteAllCategoryItemCalendarEventsForAProject(projectId!!)
        if (isCalendarEventAvailable(projectId)) {
            if (checklistCategories != null && checklistCategories.isNotEmpty()) {
                for (checklistCategory in checklistCategories) {
                    if (checklistCategory.categoryItems != null && checklistCategory.categoryItems?.isNotEmpty() == true) {
                        val categoryItems = checklistCategory.categoryItems
                        for (categoryItem in categoryItems!!) {
                            // Items without a due date get no event.
                            if (categoryItem.itemDueDate != null) {
                                val categoryItemTitle: String = "Task: " + categoryItem.itemTitle +
                                        " (Project:" + projectName + ", Checklist:" + checklistCategory.categoryName + ")"
                                // itemId, itemUid and categoryId must be non-null; a null one
                                // throws out of this method and ends the push for the rest of the
                                // project.
                                addCategoryItemEvent(categoryItemTitle, categoryItem.getItemDueDate("yyyy-MM-dd").time,
                                        categoryItem.itemId!!, categoryItem.itemUid!!, categoryItem.categoryId!!, projectId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a one-hour checklist event at the start of the due day and records it with the item's
     * ID, UID, category and project.
     */
    private fun addCategoryItemEvent(eventTitle: String, categoryItemDueDate: Date?,
                                     categoryItemId: String, categoryItemUId: String,
                                     categoryId: String, projectId: String) {
        Log.d(TAG, "EventTitle:" + eventTitle + "::CategoryItemId:" + categoryItemId + "::" +
                "CategoryItemDueDate:" + categoryItemDueDate + "::ProjectId:" + projectId)
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = getDate(categoryItemDueDate)
        // Hour and minute are reset but seconds and milliseconds are not, so the start is 00:00
        // plus whatever seconds the converted date carried, e.g. 00:00:15 to 01:00:15.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        val startMills = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] + 1
        val endMills = calendar.timeInMillis
        val calEventId = Random().nextInt(900000) + 100000
        Log.d(TAG, "Category Item Event Id: $calEventId")
        try {
            val insertedCalendarUri = addEventToCalendar(eventTitle, startMills, endMills, calEventId)
            if (insertedCalendarUri != null) {
                Log.d(TAG, "Inserted URI:$insertedCalendarUri")
            } else {
                Log.d(TAG, "Inserted URI:" + "empty")
                // As with milestones, a failed insert leaves no reminder and no Realm record.
                return
            }
            val insertedReminderUri = addReminderToCalendar(calEventId)
            if (insertedReminderUri != null) {
                Log.d(TAG, "Inserted Reminder URI:$insertedReminderUri")
            } else {
                Log.d(TAG, "Inserted Reminder URI:" + "empty")
            }
            RealmDBHelper.getInstance()!!.pushCategoryItemCalendarItem(
                    CalendarItemCategoryItem(categoryItemId, categoryItemUId, categoryId,
                            projectId, calEventId, true))
        } catch (ex: Exception) {
            Log.d(TAG, "[WriterCalendar::addCategoryItemEvent]Exception Occurred: " + ex.message)
        }
    }

    /**
     * Checklist counterpart of the milestone cleanup: deletes each recorded event and keeps the
     * record with the flag off.
     */
    private fun deleteAllCategoryItemCalendarEventsForAProject(projectIdToDelete: String) {
        val calendarArrayListItems: List<CalendarItemCategoryItem>? =
                RealmDBHelper.getInstance()?.getCategoryItemCalendarItems(projectIdToDelete)
        if (calendarArrayListItems != null && calendarArrayListItems.isNotEmpty()) {
            for (calendarArrayListItem in calendarArrayListItems) {
                val deleted: Int? = deleteEventFromCalendar(calendarArrayListItem.categoryItemEventId)
                Log.d(TAG, "Number of rows deleted[deleteAllCategoryItemCalendarEventsForAProject]: $deleted")
                RealmDBHelper.getInstance()!!.pushCategoryItemCalendarItem(
                        CalendarItemCategoryItem(
                                calendarArrayListItem.categoryItemId,
                                calendarArrayListItem.categoryItemUid,
                                calendarArrayListItem.categoryId,
                                calendarArrayListItem.projectId,
                                calendarArrayListItem.categoryItemEventId, false))
            }
        }
    }
    //endregion

    //region Calendar Related Methods
    private fun createCalendar() {
        // The Realm flag, not a provider query, decides whether a calendar must be created.
        val projectCalendarFound: Boolean = RealmDBHelper.getInstance()!!.isCalendarAvailable()
        if (!projectCalendarFound) {
            // Removes any calendars already carrying the app's display name before inserting, so
            // the new calendar is the only one left with that name and the scan cannot pick it up.
            // Query and delete exceptions are not caught here.
            deleteCalendar(getAllAvailableWriterCalendars())
            var insertedCalendar: Uri? = null
            val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()
            val values: ContentValues = buildCalendarContentValues()
            val projectCalendarUri: Uri = buildCalUri()
            // The insert goes through the sync-adapter URI because the calendar provider lets only
            // sync adapters create calendars.
            insertedCalendar = cr?.insert(projectCalendarUri, values)
            // The last path segment of the returned URI is the new calendar's row ID; a null
            // insert result, including one from a null resolver, throws here before Realm is
            // updated, so creation is tried again on the next push.
            val calendarId: String? = insertedCalendar!!.getLastPathSegment()
            // Fully qualified because java.util.Calendar is imported under the same simple name.
            RealmDBHelper.getInstance()!!.pushCalendar(com.melvivik.writer.base.model.realm.Calendar(calendarId, true))
        }
    }

    @Throws(SecurityException::class, Exception::class)
    private fun getAllAvailableWriterCalendars(): ArrayList<String> {
        val writerCalendarIds = ArrayList<String>()

        val projection = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_COLOR)

        val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()

        if (cr != null) {
            // use closes the cursor even if reading a row throws.
            cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null)?.use { cur ->
                if (cur.moveToFirst()) {
                    do {
                        // Columns are looked up by name from the projection, so reordering it does
                        // not break the reads.
                        val calId = cur.getString(cur.getColumnIndex(projection[0]))
                        val calDisplayName = cur.getString(cur.getColumnIndex(projection[1]))
                        val calColor = cur.getString(cur.getColumnIndex(projection[2]))
                        Log.d(TAG, "CalendarId[" + calId + "], CalendarDisplayName[" + calDisplayName + "], CalendarColor[" + calColor + "]")
                        if (calDisplayName == CALENDAR_NAME) {
                            writerCalendarIds.add(calId)
                        }
                    } while (cur.moveToNext())
                }
            }
        }
        return writerCalendarIds
    }

    /**
     * Deletes each listed calendar by appending its ID to the sync-adapter calendars URI; a
     * non-numeric ID makes toLong throw and skips the rest.
     */
    private fun deleteCalendar(writerCalendarIds: ArrayList<String>) {
        for (writerCalendarId in writerCalendarIds) {
            val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()
            val projectCalendarUri: Uri = buildCalUri()
            val deleteUri: Uri = ContentUris.withAppendedId(projectCalendarUri, writerCalendarId.toLong())
            Log.d(TAG, "Deleting: [" + writerCalendarId + "] " + deleteUri)
            cr?.delete(deleteUri, null, null)
        }
    }

    /**
     * Inserts one event into the stored app calendar and returns the provider's URI for it, or
     * null without a resolver.
     */
    @Throws(Exception::class)
    private fun addEventToCalendar(eventTitle: String, startDateMills: Long,
                                   endDateMills: Long, calendarEventId: Int): Uri? {
        val calendarId: String? = RealmDBHelper.getInstance()!!.getCalendarId()
        // With no stored calendar ID the event goes to calendar 1.
        val calendarIdToAddEvent: Long = (calendarId ?: "1").toLong()
        val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()
        val values = ContentValues()
        values.put(CalendarContract.Events.CALENDAR_ID, calendarIdToAddEvent)
        values.put(CalendarContract.Events.TITLE, eventTitle)
        values.put(CalendarContract.Events.DTSTART, startDateMills)
        values.put(CalendarContract.Events.DTEND, endDateMills)
        // DTSTART and DTEND are epoch milliseconds; the provider requires a time zone for
        // non-recurring event inserts, so the device default is sent.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)


        // The event ID is chosen here rather than read back from the URI, so the reminder and the
        // Realm record can use the same number straight away.
        values.put(CalendarContract.Events._ID, calendarEventId)

        var insertedUri: Uri? = null
        if (cr != null) {
            insertedUri = cr.insert(buildEventUri(), values)
        }
        return insertedUri
    }

    /**
     * Rewrites the title, times and time zone of the event whose _ID matches; returns the number
     * of rows changed, or null without a resolver.
     */
    @Throws(Exception::class)
    private fun editEventInCalendar(calendarEventId: Int, eventTitle: String, startDateMills: Long, endDateMills: Long): Int? {
        val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()
        val values = ContentValues()
        values.put(CalendarContract.Events.TITLE, eventTitle)
        values.put(CalendarContract.Events.DTSTART, startDateMills)
        values.put(CalendarContract.Events.DTEND, endDateMills)
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)

        val whereClause: String = CalendarContract.Events._ID + " = ?"
        val whereCondition = arrayOf(calendarEventId.toString())

        var updated: Int? = null
        if (cr != null) {
            // Uses the sync-adapter event URI, while the delete below uses the plain Events URI.
            updated = cr.update(buildEventUri(), values, "($whereClause)", whereCondition)
        }
        return updated
    }

    @Throws(SecurityException::class, Exception::class)
    private fun deleteEventFromCalendar(calendarEventId: Int): Int? {
        val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()
        val whereClause: String = CalendarContract.Events._ID + " = ?"
        val whereCondition = arrayOf(calendarEventId.toString())

        var deleted: Int? = null
        if (cr != null) {
            deleted = cr.delete(CalendarContract.Events.CONTENT_URI, "($whereClause)", whereCondition)
        }
        return deleted
    }

    @Throws(SecurityException::class, Exception::class)
    private fun addReminderToCalendar(calendarEventId: Int): Uri? {
        val notificationTime = 1440
        val notificationMethod = 1

        val cr: ContentResolver? = WriterApplication.getInstance()?.getApplicationContext()?.getContentResolver()
        val values = ContentValues()
        values.put(CalendarContract.Reminders.MINUTES, notificationTime) // Notification Time
        values.put(CalendarContract.Reminders.EVENT_ID, calendarEventId) // Associated event ID
        values.put(CalendarContract.Reminders.METHOD, notificationMethod)

        var insertedUri: Uri? = null
        if (cr != null) {
            insertedUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values)
        }
        return insertedUri
    }

    /**
     * Calendars URI marked as a sync-adapter call for the app's local account; used both to create
     * and to delete the app calendar.
     */
    private fun buildCalUri(): Uri {
        val calBuilder: Uri.Builder = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, IS_SYNC_ADAPTER)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        return calBuilder.build()
    }

    /**
     * Events URI with the same sync-adapter and account parameters, used for event inserts and
     * updates.
     */
    private fun buildEventUri(): Uri {
        val calBuilder: Uri.Builder = CalendarContract.Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, IS_SYNC_ADAPTER)
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        return calBuilder.build()
    }

    /**
     * Values for the app calendar: a local account named ACCOUNT_NAME that also owns it, with
     * editor access, visible and syncing events.
     */
    private fun buildCalendarContentValues(): ContentValues {
        val values = ContentValues()
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 15369569)
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_EDITOR)
        values.put(CalendarContract.Calendars.VISIBLE, 1)
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        return values
    }
    //endregion

    //region Helper Methods
    private const val ACCOUNT_NAME: String = "Essay Planner"
    /**
     * Calendars are recognised by this display name when stale ones are cleared, so changing it
     * leaves calendars created under the old name untouched.
     */
    private const val CALENDAR_NAME: String = "Essay Planner"
    private const val IS_SYNC_ADAPTER = "true"
    /**
     * Used for both formatting and parsing in getDate; the Z field writes and reads the zone
     * offset.
     */
    private const val SIMPLE_DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss.sssZ"

    // Formats the date in the local time zone and parses the result back as UTC.
    private fun getDate(convertDate: Date?): Date? {
        var date: Date? = null
        try {
            Log.d(TAG, "Date to convert: $convertDate")
            val formatter = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.getDefault())
            val formattedDate: String = formatter.format(convertDate)
            // The zone is changed only after formatting, so the text is produced in the device
            // zone.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            date = formatter.parse(formattedDate)
            Log.d(TAG, "Date converted mValue: " + date!!)
        } catch (ex: Exception) {
            // If formatting or parsing throws, e.g. for a null input, a second attempt parses the
            // current time's text; if that fails too, the current time itself is used, so the
            // result is never null.
            val calendar: Calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.getDefault())
            try {
                date = sdf.parse(calendar.time.toString())
            } catch (ex1: Exception) {
                Log.e(TAG, "[ProjectCreateNew:getDate]Exception Occurred: " + ex1.message)
                val cal = Calendar.getInstance()
                date = cal.time
            }
        }
        return date
    }
    //endregion
}
