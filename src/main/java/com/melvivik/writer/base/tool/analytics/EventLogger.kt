/*
 * Sends analytics events to Firebase Analytics. Each event is an event key plus a Bundle of string
 * parameters that holds the screen, the response status and a set of common user, environment and
 * time fields. Most public push methods pass their arguments to the private eight-argument
 * pushEvent, which fills a fresh base bundle. The builder path instead builds a GTMEvent and
 * passes it to pushEvent(event), which merges the base fields into the builder's own bundle. Both
 * paths end in pushToGTM, which runs only while isAnalyticsEnable is true. User, module,
 * institution and user type values are cached after the first authenticated lookup and cleared by
 * resetAnalyticsDefaultValues.
 */
package com.melvivik.writer.base.tool.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.model.PWEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * One instance is shared through getInstance in the companion, and the constructor is private, so
 * the context passed on the first call is the one used to obtain FirebaseAnalytics.
 */
class EventLogger private constructor(context: Context) {
    /**
     * Cached user id, filled by getUserId only once the user is authenticated with a non-zero SMS
     * id, and cleared together with the four fields below by resetAnalyticsDefaultValues.
     */
    private var userId: String? = null

    /**
     * Like userId, this and the next three values are read lazily from WriterApplication by their
     * getters and stay null until the user is authenticated and the profile supplies them.
     */
    private var moduleId: String? = null

    private var institutionId: String? = null

    private var institutionName: String? = null

    private var userType: String? = null

    /**
     * Declared nullable, and every use goes through a safe call, so a null instance drops events
     * without an exception.
     */
    private var firebaseAnalytics: FirebaseAnalytics?

    private var environment: PWEnvironment

    /**
     * This flag gates only the Firebase call. While it is false, bundles are still built, the
     * cached user values are still looked up, and the callers' Log.i lines still run.
     */
    var isAnalyticsEnable: Boolean = true

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // The environment is read once here, so getEnvironment reports the value WriterApplication
        // held when this logger was created.
        environment = WriterApplication.getInstance().writerEnvironment
    }

    /*
    *****************************************************************************************************
    **************************************** GENERIC EVENTS PUSH ****************************************
    *****************************************************************************************************
    */

    fun pushScreenViewEvent(activity: Activity, tag: String, screenName: String) {
        try {
            // Screen views use the fixed key pw_screen_view and the status success, with no
            // content value or debug message.
            pushEvent(activity, tag, "pw_screen_view", screenName, "success", null, null, getBaseAnalyticsBundle(activity))
            Log.i("PW Analytics", "pw_screen_view | Screen:$screenName")
        } catch (e: Exception) {
            Log.e("PW Analytics", e.message.toString())
        }
    }

    /**
     * debugMessage defaults to null, which leaves the debug key out of the bundle.
     */
    fun pushProjectSortEvent(activity: Activity, tag: String, eventKey: String, screenName: String, responseStatus: String, contentValue: String, debugMessage: String? = null) {
        try {
            pushEvent(activity, tag, eventKey, screenName, responseStatus, contentValue, debugMessage, getBaseAnalyticsBundle(activity))
            Log.i("PW Analytics", "$eventKey | ContentValue: $contentValue")
        } catch (e: Exception) {
            Log.e("PW Analytics", e.message.toString())
        }
    }

    fun pushSearchWritersGuideEvent(activity: Activity, tag: String, screenName: String, contentValue: String, responseStatus: String) {
        try {
            // Unlike its neighbours, this event goes through the builder path. The builder's
            // bundle gets screen_name, response_status and content_value first, and
            // pushEvent(event) then adds the base fields into that same bundle.
            val event: GTMEvent = GTMEvent.Builder(activity = activity, tag = tag, eventKey = "search_writers_guide", screenName = screenName, responseStatus = responseStatus).setContentValue(contentValue).build()
            pushEvent(event)
            Log.i("PW Analytics", "${event.eventKey} | Search Term :$contentValue")
        } catch (e: Exception) {
            Log.e("PW Analytics", e.message.toString())
        }
    }

    fun pushViewAssetsForLessonEvent(activity: Activity, tag: String, screenName: String, contentValue: String, responseStatus: String) {
        try {
            pushEvent(activity, tag, "view_assets_for_lesson", screenName, responseStatus, contentValue, null, getBaseAnalyticsBundle(activity))
            Log.i("PW Analytics", "view_assets_for_lesson : ContentValue|$contentValue")
        } catch (e: Exception) {
            Log.e("PW Analytics", e.message.toString())
        }
    }

    fun pushFilterWritersGuideResultsEvent(activity: Activity, tag: String, screenName: String, contentValue: String, secondaryContentValue: String, responseStatus: String) {
        try {
            val bundle = getBaseAnalyticsBundle(activity)
            // The secondary value is put before pushEvent adds the screen, status and content
            // keys. None of those keys overlap it, so it survives.
            bundle.putString("secondary_content_value", secondaryContentValue)
            pushEvent(activity, tag, "filter_writers_guide_results", screenName, responseStatus, contentValue, null, bundle)
            Log.i("PW Analytics", "filter_writers_guide_results : Filter|$contentValue : Sort By|$secondaryContentValue")
        } catch (e: Exception) {
            Log.e("PW Analytics", e.message.toString())
        }
    }

    fun pushSourcesResultEvent(activity: Activity, tag: String, eventKey: String, screenName: String, responseStatus: String, contentValue: String?, debugMessage: String?) {
        try {
            pushEvent(activity, tag, eventKey, screenName, responseStatus, contentValue, debugMessage, getBaseAnalyticsBundle(activity))
            Log.i("PW Analytics", " $eventKey : ResponseStatus - $responseStatus | ContentValue - $contentValue")
        } catch (e: Exception) {
            // Exceptions here are logged at debug level, unlike the screen view and writers guide
            // pushes, which log them as errors.
            Log.d("PW Analytics", e.message.toString())
        }
    }

    fun pushAppOpenEvent(activity: Activity, tag: String, eventKey: String, screenName: String, responseStatus: String, contentValue: String?, debugMessage: String?) {
        try {
            pushEvent(activity, tag, eventKey, screenName, responseStatus, contentValue, debugMessage, getBaseAnalyticsBundle(activity))
            Log.i("PW Analytics", " $eventKey : ResponseStatus - $responseStatus | ContentValue - $contentValue")
        } catch (e: Exception) {
            Log.d("PW Analytics", e.message.toString())
        }
    }

    fun pushCitationEvent(activity: Activity, tag: String, eventKey: String, screenName: String, projectID: String, projectName: String, responseStatus: String, contentValue: String?, secondaryContentValue: String?, debugMessage: String?) {
        try {
            val bundle: Bundle = getBaseAnalyticsBundle(activity)
            bundle.putString("project_id", projectID)
            bundle.putString("project_name", projectName)

            // A null secondaryContentValue leaves the key out, matching how pushEvent treats a
            // null content value or debug message.
            if (secondaryContentValue != null)
                bundle.putString("secondary_content_value", secondaryContentValue)

            pushEvent(activity, tag, eventKey, screenName, responseStatus, contentValue, debugMessage, bundle)
            Log.i("PW Analytics", " $eventKey : ResponseStatus - $responseStatus | ProjectID - $projectID, ContentValue - $contentValue")
        } catch (e: Exception) {
            Log.d("PW Analytics", e.message.toString())
        }
    }

    // Following method is used to push Generic Event
    private fun pushEvent(activity: Activity, tag: String, eventKey: String, screenName: String, responseStatus: String, contentValue: String?, debugMessage: String?, bundle: Bundle) {
        // The caller's bundle is changed in place. Screen and status are always written, and the
        // optional keys only when non-null.
        bundle.putString("screen_name", screenName)
        bundle.putString("response_status", responseStatus)

        if (contentValue != null)
            bundle.putString("content_value", contentValue)

        if (debugMessage != null)
            bundle.putString("debug", debugMessage)

        // Nothing is sent while analytics is disabled, but by this point the bundle has already
        // been filled.
        if (isAnalyticsEnable) {
            pushToGTM(activity, tag, eventKey, screenName, bundle)
        }
    }

    /*
   *****************************************************************************************************
   **************************************** PUSH BUILDER EVENTS ****************************************
   *****************************************************************************************************
   */

    fun pushEvent(event: GTMEvent) {
        try {
            // The builder's bundle already holds screen_name and response_status, so only the base
            // fields are merged in below.
            pushEvent(event.activity, event.tag, event.eventKey, event.screenName, event.bundle)
            Log.i("PW Analytics", "Pushed Event Key:${event.eventKey} | Screen Name: ${event.screenName}")
        } catch (e: Exception) {
            Log.e("PW Analytics", "[EventLogger:pushEvent]Exception Occurred: ${e.message}")
        }
    }

    private fun pushEvent(activity: Activity, tag: String, eventKey: String, screenName: String, bundle: Bundle) {
        // Passing the event's bundle as the second argument makes getBaseAnalyticsBundle write the
        // common fields into it and return that same object. Two events built from one Builder
        // would therefore share and both change one bundle.
        val newBundle: Bundle = getBaseAnalyticsBundle(activity, bundle)
        if (isAnalyticsEnable) {
            pushToGTM(activity, tag, eventKey, screenName, newBundle)
        }
    }

    /**
     * Exceptions from Firebase are caught here as well, so a failing log call never reaches the
     * push methods' own handlers.
     */
    private fun pushToGTM(activity: Activity, tag: String, eventKey: String, screenName: String, bundle: Bundle) {
        try {
            firebaseAnalytics?.logEvent(eventKey, bundle)
            // The screen is set after the event is logged, and tag is passed as the screen class
            // override.
            firebaseAnalytics?.setCurrentScreen(activity, screenName, tag)
        } catch (e: Exception) {
            Log.d("PW Analytics", e.message.toString())
        }
    }

    /**
     * With the default argument a fresh Bundle is filled; with a passed bundle, that same object
     * is written and returned. Each getter is called twice, once to test and once to put, and the
     * first call may fill its cache.
     */
    private fun getBaseAnalyticsBundle(context: Context, bundle: Bundle = Bundle()): Bundle {

        // getUserId never returns null, since each branch yields the cached id or the placeholder,
        // so user_id is always present. It runs first, so when the user is not authenticated, its
        // reset clears the other cached values before they are read below.
        if (getUserId() != null) {
            bundle.putString("user_id", getUserId())
        }

        if (getModuleId() != null) {
            bundle.putString("module_id", getModuleId())
        }

        if (getInstitutionId() != null) {
            // The institution id is written under both organization_id and institution_id, and the
            // name below is likewise written under two keys.
            bundle.putString("organization_id", getInstitutionId())
            bundle.putString("institution_id", getInstitutionId())
        }

        if (getInstitutionName() != null) {
            bundle.putString("institution_name", getInstitutionName())
            bundle.putString("organization_name", getInstitutionName())
        }

        if (getUserType() != null) {
            bundle.putString("user_type", getUserType())
        }
        // The accessibility state is looked up again on every event and stored in its string form.
        bundle.putString("isAccessibilityEnabled", BlCommon.isAccessibilityEnabled(context).toString())

        // Environment
        bundle.putString("environment", getEnvironment())

        //Time Info
        bundle.putString("local_time_zone", getTimeUTC())
        // local_time_zone holds the UTC offset string from getTimeUTC, while the two time stamps
        // hold clock times only, with no date.
        bundle.putString("local_time_stamp", getTimeLocal())
        bundle.putString("gmt_time_stamp", getTimeGMT())

        return bundle
    }

    /**
     * Debug builds always report development, whatever environment was captured. Otherwise
     * PRODUCTION yields its lower-cased enum name, CERT yields staging and STAGING yields
     * pre_production.
     */
    private fun getEnvironment(): String {
        return if (BlCommon.isDebug) {
            "development"
        } else {
            when (environment) {
                PWEnvironment.PRODUCTION -> environment.name.toLowerCase()
                PWEnvironment.CERT -> "staging"
                PWEnvironment.STAGING -> "pre_production"
            }
        }
    }

    /**
     * A missing or zero SMS id yields the placeholder "00000000", which is returned but not
     * cached, so the lookup repeats on every event until a real id appears. That branch also
     * clears the cached user, module, institution and user type values.
     */
    private fun getUserId(): String? {
        if (userId == null) {
            if (UiCommon.isAuthenticated() && WriterApplication.getInstance().getSMSUserId() != 0) {
                userId = WriterApplication.getInstance().getSMSUserId().toString()
            } else {
                resetAnalyticsDefaultValues()
                return "00000000"
            }
        }
        return userId
    }

    private fun getModuleId(): String? {
        if (moduleId == null) {
            // The module id is cached only after authentication and once the profile holds it, so
            // events simply omit module_id until it can be read.
            if (UiCommon.isAuthenticated()) {
                moduleId = WriterApplication.getInstance().getPWModuleId()
            }
        }
        return moduleId
    }

    /**
     * Same pattern as getModuleId: a null result from WriterApplication is not cached, so the
     * lookup repeats on later events. getInstitutionName and getUserType below behave the same
     * way.
     */
    private fun getInstitutionId(): String? {
        if (institutionId == null) {
            if (UiCommon.isAuthenticated()) {
                institutionId = WriterApplication.getInstance().getPWInstitutionId()
            }
        }
        return institutionId
    }

    private fun getInstitutionName(): String? {
        if (institutionName == null) {
            if (UiCommon.isAuthenticated()) {
                institutionName = WriterApplication.getInstance().getPWInstitutionName()
            }
        }
        return institutionName
    }

    private fun getUserType(): String? {
        if (userType == null) {
            if (UiCommon.isAuthenticated()) {
                userType = WriterApplication.getInstance().getPWUserType()
            }
        }
        return userType
    }

    private fun getTimeLocal(): String {
        val cal = Calendar.getInstance()
        val date = cal.time
        // This gives output like "14:05:09 IST". The short zone name follows daylight saving,
        // so it matches the shown clock time.
        return "${SimpleDateFormat("HH:mm:ss", Locale.US).format(date)} ${cal.timeZone.getDisplayName(cal.timeZone.inDaylightTime(date), TimeZone.SHORT)}"
    }

    /**
     * The formatter's own zone is set to GMT because SimpleDateFormat otherwise formats in the
     * device zone. The GMT Calendar alone does not change that, since its time is the same
     * instant. At 14:05:09 in a UTC+05:30 zone this gives 08:35:09 GMT.
     */
    private fun getTimeGMT(): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val date = cal.time
        return "${SimpleDateFormat("HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(date)} GMT"
    }

    private fun getTimeUTC(): String {
        val tz = TimeZone.getDefault()
        val cal = Calendar.getInstance()
        // getOffset at the current instant includes any daylight saving shift. For 19800000 ms,
        // 19800000 / 3600000 = 5 hours and 19800000 / 60000 % 60 = 30 minutes, giving UTC+05:30.
        val offsetInMillis = tz.getOffset(cal.timeInMillis)

        var offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs(offsetInMillis / 60000 % 60))
        // Both parts were made positive, so the sign is added once here. For -12600000 ms the
        // divisions give -3 and -30, which format as 03:30 and then become UTC-03:30.
        offset = (if (offsetInMillis >= 0) "+" else "-") + offset
        return "UTC$offset"
    }

    /**
     * The user, module, institution and user type values are cleared. They are fetched again on
     * the next event once the user is authenticated.
     */
    fun resetAnalyticsDefaultValues() {
        moduleId = null
        userId = null
        institutionId = null
        institutionName = null
        userType = null
    }

    private fun getEnableDisableStatus(isEnabled: Boolean): String {
        return if (isEnabled) "enable" else "disable"
    }

    /*
    *****************************************************************************************************
    ************************************** EVENT LOGGER BUILDER *****************************************
    *****************************************************************************************************
    */

    class GTMEvent private constructor(internal val activity: Activity, internal val tag: String, internal val eventKey: String, internal val screenName: String, internal val bundle: Bundle) {
        /**
         * Collects parameters in its own bundle, starting with screen_name and response_status.
         * Later puts under the same key replace the earlier value.
         */
        class Builder(private val activity: Activity, private val tag: String, private val eventKey: String, private val screenName: String, private val responseStatus: String) {

            private val bundle: Bundle = Bundle()

            init {
                bundle.putString("screen_name", screenName)
                bundle.putString("response_status", responseStatus)
            }

            /**
             * The three chainable setters return the builder and skip null values, so an absent
             * value leaves no key rather than an empty one.
             */
            fun setContentValue(contentValue: String?): Builder {
                if (contentValue != null)
                    bundle.putString("content_value", contentValue)
                return this
            }

            fun setSecondaryContentValue(secondaryContentValue: String?): Builder {
                if (secondaryContentValue != null)
                    bundle.putString("secondary_content_value", secondaryContentValue)
                return this
            }

            fun setDebugMessage(debugMessage: String?): Builder {

                if (debugMessage != null)
                    bundle.putString("debug", debugMessage)
                return this
            }

            /**
             * Unlike the chainable setters, this returns Unit, so it must be called as its own
             * statement before build. The two booleans become enable or disable through the
             * builder's own helper.
             */
            fun setProjectEvent(projectId: String, projectName: String, dueDate: String, paperLength: String, citationStyle: String, emailAlerts: Boolean, addToCalendar: Boolean, projectType: String, dueTime: String, lengthType: String) {
                try {

                    bundle.putString("project_id", projectId)
                    bundle.putString("project_name", projectName)
                    bundle.putString("due_date", dueDate)
                    bundle.putString("paper_length", paperLength)
                    bundle.putString("citation_style", citationStyle)
                    bundle.putString("email_alerts", getEnableDisableStatus(emailAlerts))
                    bundle.putString("add_to_calendar", getEnableDisableStatus(addToCalendar))
                    bundle.putString("project_type", projectType)
                    bundle.putString("due_time", dueTime)
                    bundle.putString("length_type", lengthType)

                    Log.i("PW Analytics", "$eventKey | Project:$projectName")
                } catch (e: Exception) {
                    Log.e("PW Analytics", "[GTMEvent.Builder:setProjectEvent]Exception Occurred: ${e.message}")
                }
            }

            /**
             * Only milestoneID may be null. The milestone due date goes under the same due_date
             * key that setProjectEvent uses.
             */
            fun setMilestoneEvent(projectID: String, projectName: String, milestoneID: String?, milestoneName: String, milestoneDueDate: String) {
                try {
                    bundle.putString("project_id", projectID)
                    bundle.putString("project_name", projectName)
                    if (milestoneID != null) {
                        bundle.putString("milestone_id", milestoneID)
                    }
                    bundle.putString("milestone_name", milestoneName)
                    bundle.putString("due_date", milestoneDueDate)
                    Log.i("PW Analytics", " $eventKey : Project - $projectName | Milestone - $milestoneName")
                } catch (e: Exception) {
                    Log.d("PW Analytics", "[GTMEvent.Builder:setMilestoneEvent]Exception Occurred: ${e.message}")
                }
            }

            /**
             * content_value goes through setContentValue, so a null contentValue is skipped like
             * the optional question fields.
             */
            fun setChecklistEvent(projectID: String, projectName: String, questionID: String?, questionName: String?, categoryID: String, categoryTitle: String, contentValue: String?) {
                try {
                    bundle.putString("project_id", projectID)
                    bundle.putString("project_name", projectName)
                    if (questionID != null) {
                        bundle.putString("question_id", questionID)
                    }
                    if (questionName != null) {
                        bundle.putString("question_name", questionName)
                    }
                    bundle.putString("category_id", categoryID)
                    bundle.putString("category_title", categoryTitle)
                    setContentValue(contentValue)
                    Log.i("PW Analytics", " $eventKey : Project - $projectName | Checklist Category - $questionName")
                } catch (e: Exception) {
                    Log.d("PW Analytics", "[GTMEvent.Builder:pushChecklistEvent]Exception Occurred: ${e.message}")
                }
            }

            fun setSearchSourcesBasicEvent(database: String, searchType: String, searchSubType: String, searchTerm: String) {
                try {
                    bundle.putString("database", database)
                    bundle.putString("search_type", searchType)
                    bundle.putString("search_sub_type", searchSubType)
                    setContentValue(searchTerm)
                    Log.i("PW Analytics", "$eventKey | Search Type:$searchType")
                } catch (e: Exception) {
                    Log.e("PW Analytics", "[GTMEvent.Builder:setSearchSourcesBasicEvent]Exception Occurred: ${e.message}")
                }
            }

            /**
             * database and search_sub_type are fixed for this search, and the advanced search term
             * is stored as secondary_content_value. fullText is always written as enable or
             * disable. searchField has a default but is followed by parameters without one, so
             * callers need named arguments to omit it.
             */
            fun setSearchSourcesEBSCOEvent(searchType: String, searchTerm: String, searchField: String? = null, advanceSearchField: String?, advanceSearchTerm: String?, advanceSearchCondition: String?, fullText: Boolean) {
                try {
                    bundle.putString("database", "Ebsco")
                    bundle.putString("search_type", searchType)
                    bundle.putString("search_sub_type", "journal")
                    setContentValue(searchTerm)

                    if (searchField != null) {
                        bundle.putString("search_field", searchField)
                    }

                    if (advanceSearchField != null) {
                        bundle.putString("adv_search_field", advanceSearchField)
                    }

                    if (advanceSearchTerm != null) {
                        bundle.putString("secondary_content_value", advanceSearchTerm)
                    }

                    if (advanceSearchCondition != null) {
                        bundle.putString("adv_search_condition", advanceSearchCondition)
                    }
                    bundle.putString("adv_search_full_text", getEnableDisableStatus(fullText))
                    Log.i("PW Analytics", "$eventKey | Search Type:$searchType")
                } catch (e: Exception) {
                    Log.e("PW Analytics", "[GTMEvent.Builder:pushSearchSourcesAdvanceEvent]Exception Occurred: ${e.message}")
                }
            }

            /**
             * noteID is skipped when null, but citationID and attachmentTypes are skipped when
             * empty, so an empty string leaves those keys out.
             */
            fun setNoteEvent(projectID: String, projectName: String, noteID: String?, noteName: String, citationID: String, attachmentTypes: String, hasDescription: String, noteColor: String) {
                try {
                    bundle.putString("project_id", projectID)
                    bundle.putString("project_name", projectName)
                    if (noteID != null) {
                        bundle.putString("note_id", noteID)
                    }
                    bundle.putString("note_name", noteName)
                    if (citationID.isNotEmpty()) {
                        bundle.putString("citation_id", citationID)
                    }
                    if (attachmentTypes.isNotEmpty()) {
                        bundle.putString("attachment_types", attachmentTypes)
                    }
                    bundle.putString("has_description", hasDescription)
                    bundle.putString("note_color", noteColor)

                    Log.i("PW Analytics", " $eventKey : Project - $projectName | Note - $noteName")
                } catch (e: Exception) {
                    Log.d("PW Analytics", "[GTMEvent.Builder:setNoteEvent]Exception Occurred: ${e.message}")
                }
            }

            fun setNoteAttachmentEvent(projectID: String, projectName: String, noteID: String?, noteName: String, attachmentType: String) {
                try {
                    bundle.putString("project_id", projectID)
                    bundle.putString("project_name", projectName)
                    if (noteID != null) {
                        bundle.putString("note_id", noteID)
                    }
                    bundle.putString("note_name", noteName)
                    bundle.putString("attachment_type", attachmentType)

                    Log.i("PW Analytics", " $eventKey : Project - $projectName | Note - $noteName")
                } catch (e: Exception) {
                    Log.d("PW Analytics", "[GTMEvent.Builder:setNoteAttachmentEvent]Exception Occurred: ${e.message}")
                }
            }

            /**
             * The title becomes content_value and the citation type becomes
             * secondary_content_value, the same keys pushCitationEvent fills through the generic
             * path.
             */
            fun setCitationEvent(projectID: String, projectName: String, citationTitle: String, citationType: String) {
                try {
                    bundle.putString("project_id", projectID)
                    bundle.putString("project_name", projectName)
                    setContentValue(citationTitle)
                    setSecondaryContentValue(citationType)

                    Log.i("PW Analytics", " $eventKey : ResponseStatus - $responseStatus | ProjectID - $projectID, ContentValue - $citationTitle")
                } catch (e: Exception) {
                    Log.d("PW Analytics", "[GTMEvent.Builder:setCitationEvent]Exception Occurred: ${e.message}")
                }
            }

            /**
             * The event keeps this bundle without copying it, so setters called after build still
             * change the built event's parameters.
             */
            fun build(): GTMEvent {
                return GTMEvent(activity, tag, eventKey, screenName, bundle)
            }

            /**
             * Builder is a nested class, not an inner one, so it cannot reach the outer class's
             * instance helper and keeps its own copy.
             */
            private fun getEnableDisableStatus(isEnabled: Boolean): String {
                return if (isEnabled) "enable" else "disable"
            }

        }
    }

    companion object {
        private var sInstance: EventLogger? = null

        private val TAG = EventLogger::class.java.simpleName

        /**
         * Creates the logger on the first call and returns the same instance afterwards, ignoring
         * the context passed on later calls.
         */
        fun getInstance(context: Context): EventLogger {
            if (sInstance == null) {
                sInstance = EventLogger(context)
            }
            return sInstance ?: getInstance(context)
        }
    }
}
