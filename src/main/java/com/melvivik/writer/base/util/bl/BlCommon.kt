package com.melvivik.writer.base.util.bl

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import androidx.core.content.ContextCompat

import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.lib.citation.model.PWContributor
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStatus
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object BlCommon {

    private val TAG = BlCommon::class.java!!.getSimpleName()
    private const val SENTINEL_VALUE_DATE_ASC = 9999
    private const val SENTINEL_VALUE_DATE_DESC = 0
    const val DEFAULT_PERCENTAGE = 0
    const val PERCENTAGE_IDENTIFIER = "%"
    const val CHECKLIST_ITEM_DUE_DATE_FORMAT = "yyyy-MM-dd"

    // Tooltip ids
    const val TOOLTIP_SOURCES_ID = 9901
    const val TOOLTIP_NOTEBOOK_ID = 9902
    const val TOOLTIP_CHECKLIST_EDIT_ID = 9903
    const val TOOLTIP_SELECT_PROJECT_ID = 9904
    const val TOOLTIP_GUIDE_FILTER_ID = 9905
    const val TOOLTIP_HOME_NAV_PROJECTS = 9906
    const val TOOLTIP_HOME_NAV_SOURCES = 9907
    const val TOOLTIP_HOME_NAV_NOTEBOOK = 9908
    const val TOOLTIP_HOME_NAV_GUIDE = 9909
    const val TOOLTIP_CREATE_PROJECT_TOGGLE_BUTTON = 9910
    const val TOOLTIP_FEEDBACK = 9911

    // Media type arrays
    private val MIME_TYPES_IMAGE = arrayOf("image/jpeg", "image/jpg", "image/bmp", "image/gif", "image/png")
    /**
     * These arrays feed getNoteAssetType. A MIME type must be added here for its notes to get a
     * specific asset type.
     */
    private val MIME_TYPES_AUDIO = arrayOf("audio/mpeg", "audio/mp4", "audio/x-wav", "audio/ogg", "application/ogg", "application/oga", "audio/aac", "audio/aac-adts", "audio/x-matroska", "audio/m4a", "audio/mp3")
    private val MIME_TYPES_VIDEO = arrayOf("video/mp4", "video/mpeg", "video/wav", "video/quicktime", "video/avi", "video/x-matroska", "video/webm", "video/3gpp", "video/3gpp2")

    /**
     * Converts date format as string
     *
     * @param date
     * @param dateFormat
     * @return
     */
    fun convertDate(date: Date, dateFormat: String): String {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps month and day names in English whatever the device locale; the time zone
        // is the device default.
        val sdf = SimpleDateFormat(dateFormat, Locale.US)

        return sdf.format(date)
    }

    /**
     * Converts time format as string
     *
     * @param hourOfDay
     * @param minute
     * @param dateFormat
     * @return
     */
    fun convertTime(hourOfDay: Int, minute: Int, dateFormat: String): String {
        val sdf = SimpleDateFormat(dateFormat, Locale.US)
        // Only hour and minute are replaced. The date and the seconds come from now, so only
        // formats without those fields give stable output.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)

        return sdf.format(calendar.time)
    }

    /**
     * Returns true if numString can be parsed to type javaClass, otherwise returns false.
     *
     * @param javaClass kind of number to be expected
     * @param numString number to be checked
     * @return returns true if valid, otherwise false
     */
    fun isValidNumber(javaClass: Class<*>, numString: String): Boolean {
        var isValid = true

        try {
            // Only these four number kinds are parsed. Any other class skips parsing and returns
            // true. An empty string throws inside the parse and yields false.
            if (javaClass == Double::class.java || javaClass == Double::class.javaPrimitiveType) {
                java.lang.Double.parseDouble(numString)
            } else if (javaClass == Int::class.java || javaClass == Int::class.javaPrimitiveType) {
                Integer.parseInt(numString)
            } else if (javaClass == Float::class.java || javaClass == Float::class.javaPrimitiveType) {
                java.lang.Float.parseFloat(numString)
            } else if (javaClass == Long::class.java || javaClass == Long::class.javaPrimitiveType) {
                java.lang.Long.parseLong(numString)
            }
        } catch (e: Exception) {
            isValid = false

            Log.d(TAG, "[isValidNumber:Exception]Exception occurred:" + e.message)
        }

        return isValid
    }

    /**
     * Based on month, day, year, will return its date. Creates default date when any date component is missing. Uses Calendar date as its substitute
     *
     * @param year
     * @param month
     * @param day
     * @param sortBy date sort type; 695 for ascending, 696 for descending
     * @return its generated date
     */
    fun getPublishedDate(year: String, month: String, day: String, sortBy: Int): Date {
        // Any component that is missing or not an integer keeps its value from the current date.
        // The time of day is always the current time.
        val calendar = Calendar.getInstance()

        try {
            // process year
            if (year.length > 0 && isValidNumber(Int::class.java, year)) {
                calendar.set(Calendar.YEAR, Integer.parseInt(year))
            } else {
                // A missing year gets a sentinel. 9999 is later than any real year and 0 is
                // earlier, so undated entries land at the end in either sort order. Any other
                // sortBy value leaves the current year.
                if (sortBy == 695) {
                    calendar.set(Calendar.YEAR, SENTINEL_VALUE_DATE_ASC)
                } else if (sortBy == 696) {
                    calendar.set(Calendar.YEAR, SENTINEL_VALUE_DATE_DESC)
                }
            }

            // process month
            if (month.length > 0 && isValidNumber(Int::class.java, month)) {
                // The parsed value goes straight into Calendar.MONTH, which counts from 0 (0 =
                // January). Calendar is lenient by default, so out-of-range months or days roll
                // over into the next year or month.
                calendar.set(Calendar.MONTH, Integer.parseInt(month))
            }

            // process day
            if (day.length > 0 && isValidNumber(Int::class.java, day)) {
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day))
            }
        } catch (e: Exception) {
            Log.d(TAG, "[AdapterCitationSearchResults:getPublishedDate]Exception occurred: " + e.message)
        }

        return calendar.time
    }

    /**
     * This formats the contributor info as "last, first middle"
     *
     * @param contributor PWContributor
     * @return String - formatted string
     */
    fun formatContributor(contributor: PWContributor): String {
        // Example: last "Last", first "First", middle "Middle" gives "Last, First Middle". The
        // middle name is added only when a first name exists. Without a last name the result
        // starts with ", ".
        var contributorString = ""

        if (!contributor.lastName.isNullOrEmpty()) {
            contributorString = contributor.lastName.toString()
        }

        if (!contributor.firstName.isNullOrEmpty()) {
            contributorString += ", " + contributor.firstName
            if (!contributor.middleName.isNullOrEmpty()) {
                contributorString += " " + contributor.middleName
            }
        }

        return contributorString
    }

    /**
     * This mutates the passed calendar. Its time zone becomes the device default and its time of
     * day becomes midnight, so callers must not reuse it expecting the original time.
     */
    fun getTimeInMilliseconds(calendar: Calendar): Long {
        calendar.setTimeZone(TimeZone.getDefault())
        calendar.set(Calendar.HOUR_OF_DAY, 0)      // By removing hour, min, sec and milli, allows number of days to exactly match number of milliseconds between two dates
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.getTimeInMillis()
    }

    fun getDateDifference(date: Date): Long {
        val currentCalendar = Calendar.getInstance()
        val startMillis = getTimeInMilliseconds(currentCalendar)    // "Today" date with 0 hours, min, sec, milli

        val endCalendar = Calendar.getInstance()
        endCalendar.setTime(date)
        val endMillis = getTimeInMilliseconds(endCalendar)

        // Both ends are local midnights, so the difference is a whole-day count give or take a
        // daylight-saving hour. A due date three days ahead gives 259200000 / 86400000 = 3.
        // Yesterday gives -1, today gives 0. The quotient is rounded to the nearest day.
        val days = Math.round((endMillis - startMillis) / (24.0 * 60 * 60 * 1000))

        return days
    }

    /**
     * Method that removes all characters except letters, digits and spaces from a string
     *
     * @param anyString
     * @return String
     */
    fun retrieveSanitizedString(anyString: String): String {
        // Only ASCII letters and digits survive. Accented letters, punctuation, tabs and newlines
        // are removed, so "café-1" becomes "caf1".
        return Regex("[^A-Za-z0-9 ]").replace(anyString, "")
    }

    /**
     * Helper method to know if accessibility is on or no.
     *
     * @return Boolean
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return am.isEnabled && am.isTouchExplorationEnabled
    }

    /**
     * Makes an announcement to Talk back if its on otherwise it returns.
     *
     * @param context
     * @param message announcement message
     */
    fun announceForAccessibility(context: Context, message: String) {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Both checks are required. Accessibility can be on without touch exploration, and in that
        // case no announcement is sent.
        if (!am.isEnabled || !am.isTouchExplorationEnabled) {
            return
        }
        val e = AccessibilityEvent.obtain()
        e.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        // javaClass here is BlCommon's own class, not the caller's.
        e.className = javaClass.name
        e.packageName = context.packageName
        e.text.add(message)
        am.sendAccessibilityEvent(e)

    }

    /**
     * Performs a delayed focus on a given views
     *
     * @param context
     * @param viewToFocus
     * @param delayMillis
     * @param focusable set to false if focus should be cleared from a view after event is sent
     */
    fun focusViewForAccessibility(context: Context, viewToFocus: View, delayMillis: Long = 2000, focusable: Boolean = true) {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (!am.isEnabled || !am.isTouchExplorationEnabled) return
        viewToFocus.isFocusable = focusable
        viewToFocus.isFocusableInTouchMode = focusable
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. The focusable flags change at once; the focus event is
        // sent only after the delay.
        Handler().postDelayed({ viewToFocus.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }, delayMillis)
    }

    /**
     * Returns the asset type corresponding to the matched mime type
     *
     * @param assetType String asset mime type
     * @return NoteAsset.Type
     */
    fun getNoteAssetType(assetType: String?): NoteAsset.Type {
        if (assetType != null) {
            // Matching is exact and case-sensitive. A value with parameters, such as "image/png;
            // x=y", does not match. Null and unlisted types get the same fallback type.
            return if (MIME_TYPES_IMAGE.contains(assetType)) {
                NoteAsset.Type(41)
            } else if (MIME_TYPES_AUDIO.contains(assetType)) {
                NoteAsset.Type(43)
            } else if (MIME_TYPES_VIDEO.contains(assetType)) {
                NoteAsset.Type(42)
            } else {
                NoteAsset.Type(44)
            }
        }

        return NoteAsset.Type(44)
    }

    /**
     * Checks if the passed permission is granted by the user
     *
     * @param permission Permission to check
     * @return Boolean whether granted or not
     */
    fun isPermissionGranted(context : Context, permission : String) : Boolean {
        // Below Android M, permissions are granted at install time, so they are reported as
        // granted.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Method removes a file, or a folder with all its contents
     *
     * @param fileToDelete
     */
    fun deleteRecursive(fileToDelete: File) {
        if (fileToDelete.isDirectory)
            // Children go first because File.delete() cannot remove a directory that still has
            // contents.
            for (child in fileToDelete.listFiles())
                deleteRecursive(child)

        fileToDelete.delete()
    }

    /**
     * Returns the status of due date to be displayed on the next chapter card
     *
     * @param numberOfDays Long
     * @param context Context
     * @return String
     */
    fun getDueDateStatus(numberOfDays : Long, context : Context) : String {
        var status = context.getString(R.string.fragmentProjectListItem_dueStatusPastDue_text)

        when {
            // The Long is truncated to Int before every comparison. The >1 branch still formats
            // the original Long, so the string resource must accept a long integer argument.
            numberOfDays.toInt() == 0 -> status = context.getString(R.string.fragmentProjectListItem_dueStatusToday_text)
            numberOfDays.toInt() == 1 -> status = context.getString(R.string.fragmentProjectListItem_dueStatusOneDay_text)
            numberOfDays.toInt() > 1 -> {
                val dueStatus = context.getString(R.string.fragmentProjectListItem_dueStatus_text)
                status = String.format(dueStatus, numberOfDays)
            }
            numberOfDays.toInt() < 0 -> status = context.getString(R.string.fragmentProjectListItem_dueStatusPastDue_text)
        }

        return status
    }

    /**
     * Returns the color to be displayed on the due date text
     *
     * @param numberOfDays Long
     * @param context Context
     * @return Int color
     */
    fun getDueDateColor(numberOfDays : Long, context : Context) : Int {
        return when {
            // Only 0..3 days gets the due-soon color. Negative values (overdue) fall into else and
            // share the ordinary due color with 4 or more days.
            numberOfDays.toInt() in 0..3 -> ContextCompat.getColor(context, R.color.fragmentProjects_colorProjectItemStatusDueSoon)
            numberOfDays.toInt() >= 4 -> ContextCompat.getColor(context, R.color.fragmentProjects_colorProjectItemStatusDue)
            else -> ContextCompat.getColor(context, R.color.fragmentProjects_colorProjectItemStatusDue)
        }
    }

    /**
     * Returns the background drawable for the due date to be displayed on the next chapter card
     *
     * @param numberOfDays Long
     * @return Int id
     */
    fun getDueDateBackgroundDrawable(numberOfDays : Long) : Int {
        return when {
            // The bands are 0..3 soon, 4..14 moderate, and the default background for more than 14
            // days and for overdue projects.
            numberOfDays.toInt() in 0..3 -> R.drawable.background_widget_due_soon
            (numberOfDays.toInt() >= 4) && (numberOfDays.toInt() <= 14) -> R.drawable.background_widget_due_moderate
            numberOfDays.toInt() > 14 -> R.drawable.background_widget_due
            numberOfDays.toInt() < 0 -> R.drawable.background_widget_due
            else -> R.drawable.background_widget_due
        }
    }

    /**
     * Checks if a tooltip should be shown
     *
     * @param context Context
     * @param tooltipId Tooltip Id
     * @return a boolean flag to toggle the visibility of the tooltip
     */
    fun shouldShowTooltip(context: Context, tooltipId: Int): Boolean {
        val isTooltipShouldBeShown: Boolean

        // The result is the inverse of the stored shown-flag. A tooltip never marked shown is
        // shown.
        if (SharedPreferenceHelper.isTooltipShown(context, tooltipId)) {
            isTooltipShouldBeShown = false
        } else {
            isTooltipShouldBeShown = true
        }
        return isTooltipShouldBeShown
    }

    /**
     * Mark the tool tip as shown in the Shared Preferences.
     *
     * @param context   Context
     * @param tooltipId Tooltip Id
     */
    fun setTooltipShown(context: Context, tooltipId: Int) {
        SharedPreferenceHelper.setTooltipShown(context, tooltipId)
    }

    /**
     * This will fetch the first launch date of the application from SharedPref
     *
     * @return
     */
    fun getFirstLaunchDate(context: Context): String {
        return SharedPreferenceHelper.getFirstLaunchedDate(context)!!
    }

    /**
     * This will set the first launch date in SharedPreferences
     */
    fun setFirstLaunchDate(context: Context, initialLoggedInDate: String) {
        SharedPreferenceHelper.setFirstLaunchedDate(context, initialLoggedInDate)
    }

    /**
     * This will set the showCount flag for feedback tool tip in SharedPreferences
     *
     * @param context Context
     * @param count   Number of showCount feedback tooltip to be shown is set in this method
     */
    fun setFeedbackTooltipShowCount(context: Context, count: Int) {
        SharedPreferenceHelper.setFeedbackToolTipCount(context, count)
    }

    /**
     * This will fetch the showCount flag for feedback tool tip from SharedPreferences
     *
     * @param context Context
     * @return Number of showCount feedback tooltip to be shown is set in this method
     */
    fun getFeedbackShowCount(context: Context): Int {
        return SharedPreferenceHelper.getFeedbackTooltipCount(context)
    }

    /**
     * This will fetch the number of logins
     *
     * @param context Context
     * @return Number of logins
     */
    fun getLoginCount(context: Context): Int {
        return SharedPreferenceHelper.getLoginCount(context)
    }

    /**
     * This will set the login count
     *
     * @param context Context
     * @param count   Number of logins
     */
    private fun setLoginCount(context: Context, count: Int) {
        SharedPreferenceHelper.setLoginCount(context, count)
    }

    /**
     * This will increase the login count by one
     *
     * @param context Context
     */
    fun increaseLoginCount(context: Context) {
        val loginCount = BlCommon.getLoginCount(context)
        // The new count is the stored value plus one.
        BlCommon.setLoginCount(context, loginCount + 1)
    }

    /**
     * Method that returns the common tooltip with the given params
     *
     * @param context Context
     * @param tooltipId  Id for the Tool Tip
     * @param view    View to attach the Tool Tip
     * @param titleText  Header text
     * @param messageText Message to be displayed inside the tool tip
     * @param onDismissListener On Dismiss listener
     * @return the common tooltip
     */
    fun getNexusTooltip(context: Context, tooltipId: Int, view: View, titleText: String, messageText: String, onDismissListener: NexusTooltip.OnDismissListener): NexusTooltip {

        return NexusTooltip.Builder(context, tooltipId)
                .anchorView(view)
                .titleText(titleText)
                .messageText(messageText)
                .gravity(Gravity.TOP)
                .animated(true)
                .onDismissListener(onDismissListener)
                .dismissOnOutsideTouch(true)
                .build()

    }

    /**
     * Method that returns the common tooltip with the given params
     *
     * @param context Context
     * @param tooltipId  Id for the Tool Tip
     * @param view    View to attach the Tool Tip
     * @param titleText  Header text
     * @param messageText Message to be displayed inside the tool tip
     * @param gravity It can be top or bottom
     * @param onDismissListener On Dismiss listener
     * @return the common tooltip
     */
    fun getNexusTooltip(context: Context, tooltipId: Int, view: View, titleText: String, messageText: String, gravity: Int, onDismissListener: NexusTooltip.OnDismissListener): NexusTooltip {

        return NexusTooltip.Builder(context, tooltipId)
                .anchorView(view)
                .titleText(titleText)
                .messageText(messageText)
                .gravity(gravity)
                .animated(true)
                .onDismissListener(onDismissListener)
                .dismissOnOutsideTouch(true)
                .build()

    }

    val isDebug: Boolean
        get() = 0 != WriterApplication.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE

    /**
     * This method returns the "Current" status of the projects
     *
     * @param pwProject PWProject
     * @return Boolean
     */
    private fun isCurrentProject(pwProject: PWProject): Boolean {
        // A project due today (difference 0) counts as current. Past uses `< 0`, so each ACTIVE
        // project lands in exactly one of the two lists for the same day.
        return getDateDifference(pwProject.getProjectDueDate()).toInt() >= 0
    }

    /**
     * This method filters the project list based on the following:
     * 1) Gets the the 'Active' projects
     * 2) Finds the projects with "Current Status"
     *
     * @param projects List<PWProject>
     * @return PWProject List
     */
    fun getProjectsCurrent(projects: ArrayList<PWProject>): ArrayList<PWProject> {
        val pwProjectList = ArrayList<PWProject>()

        for (pwProject in projects) {
            if (pwProject.getProjectStatus() === PWProjectStatus.ACTIVE) {

                if (isCurrentProject(pwProject)) {
                    pwProjectList.add(pwProject)
                }
            }
        }
        return pwProjectList
    }

    /**
     * This method filters the project list based on the following:
     * 1) Gets the the 'Active' projects
     * 2) Finds the projects with "Past" Status
     *
     * @param projects List<PWProject>
     * @return PWProject List
     */
    fun getProjectsPast(projects: ArrayList<PWProject>): ArrayList<PWProject> {
        val pwProjectList = ArrayList<PWProject>()

        for (pwProject in projects) {
            if (pwProject.getProjectStatus() === PWProjectStatus.ACTIVE) {

                // This is the complement of isCurrentProject. Only projects due strictly before
                // today are included.
                if (getDateDifference(pwProject.getProjectDueDate()).toInt() < 0) {
                    pwProjectList.add(pwProject)
                }
            }
        }
        return pwProjectList
    }

    /**
     * This method filters the ProjectSummary list based on the following:
     * 1) Gets the the 'Active' projects
     * 2) Finds the projects with "Current Status"
     *
     * @param projectSummaries List<PWProjectSummary>
     * @return ProjectSummary List
     */
    fun getProjectSummariesCurrent(projectSummaries: ArrayList<PWProjectSummary>): ArrayList<PWProjectSummary> {
        val pwProjectSummaryList = ArrayList<PWProjectSummary>()

        for (projectSummary in projectSummaries) {
            // A summary with a null project compares unequal to ACTIVE and is dropped. The second
            // null check below only guards the `!!`.
            if (projectSummary.project?.getProjectStatus() === PWProjectStatus.ACTIVE) {

                if (projectSummary.project != null && isCurrentProject(projectSummary.project!!)) {
                    pwProjectSummaryList.add(projectSummary)
                }
            }
        }

        return pwProjectSummaryList
    }

    /**
     * This method filters the ProjectSummary list based on the following:
     * 1) Gets the the 'Active' projects
     * 2) Finds the projects with "Past" Status
     *
     * @param projectSummaries List<PWProjectSummary>
     * @return ProjectSummary List
     */
    fun getProjectSummariesPast(projectSummaries: ArrayList<PWProjectSummary>): ArrayList<PWProjectSummary> {
        val pwProjectSummaryList = ArrayList<PWProjectSummary>()

        for (projectSummary in projectSummaries) {
            // As in the current filter, summaries without a project are skipped.
            if (projectSummary.project?.getProjectStatus() === PWProjectStatus.ACTIVE) {

                if (projectSummary.project != null && getDateDifference(projectSummary.project!!.getProjectDueDate()).toInt() < 0) {
                    pwProjectSummaryList.add(projectSummary)
                }
            }
        }

        return pwProjectSummaryList
    }

    /**
     * This method filters the ProjectSummary list and returns the 'Inactive' (archived) projects
     *
     * @param projectSummaries List<PWProjectSummary>
     * @return ProjectSummary List
     */
    fun getProjectSummariesArchived(projectSummaries: ArrayList<PWProjectSummary>): ArrayList<PWProjectSummary> {
        val pwProjectSummaryList = ArrayList<PWProjectSummary>()

        for (projectSummary in projectSummaries) {
            // Summaries without a project are never counted as archived.
            if (projectSummary.project?.getProjectStatus() === PWProjectStatus.INACTIVE) {
                pwProjectSummaryList.add(projectSummary)
            }
        }

        return pwProjectSummaryList
    }

    /**
     * This method filters the Checklist Categories and Returns the Checklist Progress Percentage
     *
     * @param checklistCategories List<PWChecklistCategory>
     * @return Checklist Progress Percentage
     */
    fun getChecklistProgress(checklistCategories: List<PWChecklistCategory>?): Int {
        var percentageCompletion = 0

        var completeCount = 0f
        var totalCount = 0f

        // A null or empty list, or categories whose items are all null or empty, leave totalCount
        // at 0. The result is then 0.
        if (!checklistCategories.isNullOrEmpty()) {
            for (checklistCategory in checklistCategories) {
                if (checklistCategory.categoryItems != null && !checklistCategory.categoryItems!!.isEmpty()) {
                    totalCount += checklistCategory.categoryItems!!.size

                    completeCount += checklistCategory.categoryItems!!.filter { it.itemIsComplete }.size
                }
            }
        }

        if (totalCount > 0) {
            // Float division, then truncation. For example, 2 of 3 done gives 66.66…, which
            // becomes 66. It reaches 100 only when every item is complete.
            percentageCompletion = (completeCount / totalCount * 100).toInt()
        }

        return percentageCompletion
    }

    /**
     * This method filters the Checklist Categories and Returns the "TO DO" items
     *
     * @param checklistCategories List<PWChecklistCategory>
     * @return "TO DO" items count
     */
    fun getChecklistTodoCount(checklistCategories: List<PWChecklistCategory>?): Int {
        var toDoCount = 0

        if (!checklistCategories.isNullOrEmpty()) {
            for (checklistCategory in checklistCategories) {
                if (checklistCategory.categoryItems != null && !checklistCategory.categoryItems!!.isEmpty()) {
                    // Null or empty item lists add nothing, so a null input returns 0.
                    toDoCount += checklistCategory.categoryItems!!.filter { !it.itemIsComplete }.size
                }
            }
        }

        return toDoCount
    }


}
