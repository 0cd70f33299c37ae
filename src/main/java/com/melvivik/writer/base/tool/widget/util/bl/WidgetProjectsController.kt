/*
 * Builds and caches the data a projects widget shows, and keeps it refreshed. compileWidgetData
 * reads the stored project summaries from the application's project service. It reduces them to
 * the projects, and separately the checklist items, that share the earliest due date for which
 * BlCommon.getDateDifference is not negative. The no-argument getters read only those cached
 * lists, so they return null until compileWidgetData has succeeded. startAutoRefreshAlarm
 * schedules a repeating broadcast to WidgetProjectRefreshAlarmReceiver and also registers that
 * receiver for device unlock; stopAutoRefreshAlarm undoes both, and callers share one instance
 * through getInstance.
 */
package com.melvivik.writer.base.tool.widget.util.bl

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.util.Log
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import java.util.Date

class WidgetProjectsController {

    /**
     * Replaced on each successful compileWidgetData; empty until then, and empty when no project
     * has an open due date.
     */
    private var recentlyDueProjects: ArrayList<Project> = ArrayList()
    private var recentlyDueCategoryItems: ArrayList<CategoryItem> = ArrayList()

    // Receiver registered for USER_PRESENT, kept so it can be unregistered later
    private var userPresentReceiver: WidgetProjectRefreshAlarmReceiver? = null


    fun isAuthenticated(): Boolean {
        return UiCommon.isAuthenticated()
    }


    fun startAutoRefreshAlarm(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmPendingIntent = getAlarmPendingIntent(context)

        // ELAPSED_REALTIME is a non-wakeup alarm, so while the device sleeps it is delivered at
        // the next wake. The first broadcast comes one interval from now, then every 900000 ms.
        alarmMgr.setRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + UPDATE_FREQUENCY_IN_MILLIS,
            UPDATE_FREQUENCY_IN_MILLIS,
            alarmPendingIntent
        )

        Log.d(TAG, "[WidgetProjectsController:startAutoRefreshAlarm]")
        // Unlocking the device also triggers a refresh through the same receiver class.
        registerForUserPresent(context)
    }

    fun stopAutoRefreshAlarm(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.cancel(getAlarmPendingIntent(context))
        Log.d(TAG, "[WidgetProjectsController:stopAutoRefreshAlarm]")
        unregisterForUserPresent(context)
    }

    private fun registerForUserPresent(context: Context) {
        // Dropping any earlier receiver first keeps a single registration when
        // startAutoRefreshAlarm is called repeatedly.
        unregisterForUserPresent(context)
        val receiver = WidgetProjectRefreshAlarmReceiver()
        // Registered on the application context so the registration does not depend on the
        // caller's context.
        context.applicationContext.registerReceiver(
            receiver,
            IntentFilter(Intent.ACTION_USER_PRESENT)
        )
        userPresentReceiver = receiver
    }

    private fun unregisterForUserPresent(context: Context) {
        val receiver = userPresentReceiver ?: return
        // The field is cleared before unregistering, so even a failed unregister leaves no stale
        // reference.
        userPresentReceiver = null
        try {
            context.applicationContext.unregisterReceiver(receiver)
        } catch (e: Exception) {
            Log.d(TAG, "Exception occurred:" + e.message)
        }
    }

    private fun getAlarmPendingIntent(context: Context): PendingIntent? {
        val intent = Intent(context, WidgetProjectRefreshAlarmReceiver::class.java)
        intent.action = "com.melvivik.writer.action.widget.ACTION_REFRESH_ALARM"
        // Every call builds an equal intent with request code 0, so the PendingIntent cancelled in
        // stopAutoRefreshAlarm matches the one set in startAutoRefreshAlarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }


    /**
     * Returns false and keeps the previous cached lists when the service or its stored summaries
     * are null.
     */
    fun compileWidgetData(): Boolean {
        if (WriterApplication.getInstance().serviceProject?.getStoredProjectSummaries() != null) {
            val projectSummaryList: ArrayList<PWProjectSummary>? =
                WriterApplication.getInstance().serviceProject?.getStoredProjectSummaries()!!
            // Each helper also assigns its field directly; the assignment here stores the same
            // list again.
            recentlyDueProjects = getMostRecentlyDueProjects(projectSummaryList!!)
            recentlyDueCategoryItems = getMostRecentlyDueCategoryItems(projectSummaryList)
            return true
        }

        return false
    }

    fun isDueProjectsOrTasksAvailable(): Boolean {
        return recentlyDueProjects.size > 0 || recentlyDueCategoryItems.size > 0
    }

    /**
     * Looks up the full PWProject by id in the stored summaries, without checking due dates;
     * returns null if the service, the summaries or a match is missing.
     */
    fun getMostRecentDueProject(projectID: String): PWProject? {
        if (WriterApplication.getInstance().serviceProject?.getStoredProjectSummaries() != null) {
            val projectSummaryList: ArrayList<PWProjectSummary>? =
                WriterApplication.getInstance().serviceProject?.getStoredProjectSummaries()!!
            // Returns null when no stored summary has this projectID.
            val summary = projectSummaryList!!.firstOrNull {it.project?.getProjectId() == projectID}
            return summary?.project
        }

        return null
    }

    /**
     * The list is sorted by name within a date, so this is the alphabetically first project among
     * those tied for the earliest open date.
     */
    fun getMostRecentDueProject(): Project? {
        if (recentlyDueProjects.size > 0) {
            return recentlyDueProjects[0]
        } else {
            return null
        }
    }

    fun getMostRecentDueCategoryItem(): CategoryItem? {
        if (recentlyDueCategoryItems.size > 0) {
            return recentlyDueCategoryItems[0]
        } else {
            return null
        }
    }


    /**
     * Example: with due dates d1 < d2 < d3, where d1 gives a negative difference, projects A(d3),
     * B(d2), C(d2) and D(d1) sort to D, B, C, A. The filter drops D and the result is [B, C].
     */
    private fun getMostRecentlyDueProjects(projectSummaryList: ArrayList<PWProjectSummary>): ArrayList<Project> {
        recentlyDueProjects = ArrayList()

        val projectsToSort: ArrayList<Project> = ArrayList()
        val openProjects: ArrayList<Project> = ArrayList()

        for (summary in projectSummaryList) {
            // Summaries without a project contribute nothing.
            if (summary.project == null) continue

            val projectName: String = summary.project!!.getProjectName()
            val projectID: String = summary.project!!.getProjectId()
            val projectDueDate: Date = summary.project!!.getProjectDueDate()
            projectsToSort.add(Project(projectName, projectID, projectDueDate))
        }

        val sortedList = projectsToSort.sortedWith(
            compareBy(
                { it.projectDueDate },
                { it.projectName })
            )

        sortedList.filter {
            // Filtering keeps the sorted order, so index 0 of the open list has the earliest
            // remaining date.
            BlCommon.getDateDifference(it.projectDueDate) >= 0
        }.toCollection(openProjects)


        if (openProjects.size > 0) {
            val dueDate = openProjects[0].projectDueDate
            openProjects.filter {
                // Date equality compares milliseconds, so two items due on the same day but at
                // different times count as different dates.
                it.projectDueDate == dueDate
            }.toCollection(recentlyDueProjects)
        }

        return recentlyDueProjects
    }


    private fun getMostRecentlyDueCategoryItems(projectSummaryList: ArrayList<PWProjectSummary>): ArrayList<CategoryItem> {
        recentlyDueCategoryItems = ArrayList()

        val categoryItemsToSort: ArrayList<CategoryItem> = ArrayList()
        val openCategoryItems: ArrayList<CategoryItem> = ArrayList()

        for (summary in projectSummaryList) {
            //
            // Collect checklist category items that have a due date
            //
            if (summary.checklists == null || summary.checklists!!.isEmpty()) continue

            for (checklist: PWChecklistCategory in summary.checklists!!) {
                if (checklist.categoryItems == null || checklist.categoryItems!!.isEmpty()) continue

                for (categoryItem: PWChecklistCategoryItem in checklist.categoryItems!!) {
                    if (categoryItem.itemDueDate == null) continue

                    // A null title, id, categoryId or summary project throws here and aborts
                    // compileWidgetData, leaving the projects list already replaced.
                    val displayItemName: String = categoryItem.itemTitle!!
                    val itemId: String = categoryItem.itemId!!
                    // The item's due date is read with the "yyyy-MM-dd" pattern and converted to a
                    // Date.
                    val categoryItemDueDate: Date = categoryItem.getItemDueDate("yyyy-MM-dd").time
                    val categoryId: String = categoryItem.categoryId!!
                    val projectID: String = summary.project!!.getProjectId()
                    categoryItemsToSort.add(
                        CategoryItem(
                            displayItemName,
                            itemId,
                            categoryItemDueDate,
                            categoryId,
                            projectID
                        )
                    )
                }
            }
        }


        // Ties on due date are broken by item name, which fixes which item
        // getMostRecentDueCategoryItem returns.
        val sortedList = categoryItemsToSort.sortedWith(
            compareBy(
                { it.categoryItemDueDate },
                { it.categoryItemName })
        )

        sortedList.filter {
            BlCommon.getDateDifference(it.categoryItemDueDate) >= 0
        }.toCollection(openCategoryItems)


        if (openCategoryItems.size > 0) {
            val dueDate = openCategoryItems[0].categoryItemDueDate
            openCategoryItems.filter {
                it.categoryItemDueDate == dueDate
            }.toCollection(recentlyDueCategoryItems)
        }

        return recentlyDueCategoryItems
    }


    /**
     * Holds only the fields the widget needs; data class equality compares all three values.
     */
    data class Project(
        val projectName: String,
        val projectID: String,
        val projectDueDate: Date,
    )

    /**
     * Keeps the ids of the item, its category and its project, so the widget can refer back to the
     * source item.
     */
    data class CategoryItem(
        val categoryItemName: String,
        val categoryItemId: String,
        val categoryItemDueDate: Date,
        val categoryId: String,
        val projectID: String
    )


    companion object {
        private val TAG = WidgetProjectsController::class.java.simpleName

        private const val UPDATE_FREQUENCY_IN_MINUTES: Long = 15
        /**
         * 15 * 60 * 1000 gives 900000 ms.
         */
        private const val UPDATE_FREQUENCY_IN_MILLIS = UPDATE_FREQUENCY_IN_MINUTES * 60 * 1000


        private var sInstance: WidgetProjectsController? = null

        /**
         * Lazily creates one shared controller; the cached lists live only as long as this
         * instance.
         */
        fun getInstance(): WidgetProjectsController {
            if (sInstance == null) {
                sInstance = WidgetProjectsController()
            }

            return sInstance ?: getInstance()
        }

        /**
         * The next getInstance call creates a new controller with empty lists and no
         * registered-receiver reference.
         */
        fun clearInstance() {
            if (sInstance != null) {
                sInstance = null
            }
        }
    }

}
