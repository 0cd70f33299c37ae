/*
 * Keeps app settings as key/value pairs in one private SharedPreferences file, with typed get and
 * set wrappers that the named helpers below build on. Writes go through apply(), so later reads in
 * the same process see the new value straight away, while the disk write happens in the
 * background. The welcome flow, tooltip and login flags are tied together by a stored version
 * number: a stale version resets them. Two older preference files are only read or cleared here,
 * never written.
 */
package com.melvivik.writer.base.util.bl

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.melvivik.writer.lib.projects.model.project.PWProject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SharedPreferenceHelper {

    private val TAG = SharedPreferenceHelper::class.java.simpleName
    private const val PREF_FILE = "WRITER_PREf"
    private const val PREF_FILE_LOGIN_OLD = "loginPref"
    private const val PREF_FILE_CALENDAR_OLD = "PearsonWriter Calender"
    private const val S_PREF_IS_LOADING_FOR_FIRST_TIME = "s_pref_loading_for_first_time"
    private const val S_PREF_IS_LOADING_REVIEW_FOR_FIRST_TIME = "s_pref_loading_review_for_first_time"
    private const val S_PREF_IS_WELCOME_SCREEN_SHOWN = "s_pref_is_welcome_screen_shown"
    private const val S_PREF_LOGGED_IN = "s_pref_user_logged_once"
    private const val S_PREF_DEFAULT_PROJECT = "s_pref_default_project"

    private const val S_PREF_WELCOME_FLOW_CURRENT_VERSION = "s_pref_is_welcome_flow_current_version"
    private const val WELCOME_FLOW_VERSION_UPDATED = 2
    private const val S_PREF_IS_TOOLTIP_SHOWN = "s_pref_is_tooltip_shown_"
    const val S_PREF_KEY_LAST_LOGIN_VALIDATED_TIME_IN_MILLS = "s_pref_key_last_login_validated"
    private const val S_PREF_INITIAL_DATE: String = "s_pref_initial_date"

    private const val SIMPLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.sssZ"
    private const val S_PREF_FEEDBACK_TOOLTIP_COUNT: String = "s_pref_feedback_tooltip_count"
    private const val S_PREF_LOGIN_COUNT: String = "s_pref_login_count"
    private const val S_PREF_IS_USER_LOG_IN = "s_pref_is_user_log_in"

    private const val S_PREF_OLD_KEY_CAL_ON = "KEY_CAL_ON"
    private const val S_PREF_OLD_KEY_CAL_MILESTONE_PROJECTS = "KEY_CAL_MILESTONE_PROJECTS"
    private const val S_PREF_OLD_KEY_PASSCODE_CODE = "activationcode"


    /**
     * Gives other code the name of the file every wrapper below uses, so it can open the same
     * store.
     */
    fun getPreferenceFileName(): String {
        return PREF_FILE
    }

    /**
     * Each setter opens the store again and applies a single edit, so each call is its own
     * asynchronous commit.
     */
    fun setSharedPreferenceString(
        context: Context,
        key: String,
        value: String
    ) {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = shrdPref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun setSharedPreferenceInt(
        context: Context,
        key: String,
        value: Int
    ) {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = shrdPref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setSharedPreferenceLong(
        context: Context,
        key: String,
        value: Long
    ) {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = shrdPref.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun setSharedPreferenceBoolean(
        context: Context,
        key: String,
        value: Boolean
    ) {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = shrdPref.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Returns defValue when the key is absent; the nullable return type comes from the platform
     * getString.
     */
    fun getSharedPreferenceString(
        context: Context,
        key: String,
        defValue: String
    ): String? {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return shrdPref.getString(key, defValue)
    }

    fun getSharedPreferenceInt(
        context: Context,
        key: String,
        defValue: Int
    ): Int {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return shrdPref.getInt(key, defValue)
    }

    fun getSharedPreferenceLong(
        context: Context,
        key: String,
        defValue: Long
    ): Long {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return shrdPref.getLong(key, defValue)
    }

    fun getSharedPreferenceBoolean(
        context: Context,
        key: String,
        defValue: Boolean
    ): Boolean {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return shrdPref.getBoolean(key, defValue)
    }

    fun isContainsKey(
        context: Context,
        key: String
    ): Boolean {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return shrdPref.contains(key)
    }

    /**
     * Empties both legacy files completely; after this the legacy getters at the end of the object
     * return their defaults (0, false or null).
     */
    fun removeLegacyPreferences(context: Context) {
        val sharedPreferenceLogin =
            context.getSharedPreferences(PREF_FILE_LOGIN_OLD, Context.MODE_PRIVATE)
        sharedPreferenceLogin.edit().clear().apply()

        val sharedPreferenceCalendar =
            context.getSharedPreferences(PREF_FILE_CALENDAR_OLD, Context.MODE_PRIVATE)
        sharedPreferenceCalendar.edit().clear().apply()
    }

    /**
     * Serialises the whole project to JSON with Gson and stores it as one string under a single
     * key, replacing any earlier default.
     */
    fun storeDefaultProject(
        context: Context,
        defaultProject: PWProject
    ) {
        val project = Gson().toJson(defaultProject)
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = shrdPref.edit()
        editor.putString(S_PREF_DEFAULT_PROJECT, project)
        editor.apply()
    }

    /**
     * Returns null when no default is stored, and also when reading or parsing fails; the
     * exception is only logged at debug level.
     */
    fun retrieveDefaultProject(context: Context): PWProject? {
        try {
            val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            if (shrdPref.contains(S_PREF_DEFAULT_PROJECT)) {
                val json = shrdPref.getString(S_PREF_DEFAULT_PROJECT, null)
                return Gson().fromJson(json, PWProject::class.java)
            }
        } catch (ex: Exception) {
            Log.d(TAG, "Exception Occurred:${ex.message}")
        }

        return null
    }

    /**
     * Removes the key only if it exists, and returns true in every case, so the result carries no
     * information.
     */
    fun clearDefaultProject(context: Context): Boolean {
        val shrdPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        if (shrdPref.contains(S_PREF_DEFAULT_PROJECT)) {
            val editor = shrdPref.edit()
            editor.remove(S_PREF_DEFAULT_PROJECT)
            editor.apply()
        }

        return true
    }

    /**
     * Defaults to true, so a fresh install counts as a first load until updateLoadingForFirstTime
     * stores false.
     */
    fun isLoadingForFirstTime(context: Context): Boolean {
        return getSharedPreferenceBoolean(context, S_PREF_IS_LOADING_FOR_FIRST_TIME, true)
    }

    fun updateLoadingForFirstTime(context: Context) {
        return setSharedPreferenceBoolean(context, S_PREF_IS_LOADING_FOR_FIRST_TIME, false)
    }

    fun isLoadingReviewForFirstTime(context: Context): Boolean {
        return getSharedPreferenceBoolean(context, S_PREF_IS_LOADING_REVIEW_FOR_FIRST_TIME, true)
    }

    fun updateLoadingReviewForFirstTime(context: Context) {
        return setSharedPreferenceBoolean(context, S_PREF_IS_LOADING_REVIEW_FOR_FIRST_TIME, false)
    }

    /**
     * The version check always runs first and can reset stored flags. If the stored version is
     * stale, it stores false for the welcome flag and returns false, so the whole result is false.
     * If the version equals 2, the result is true when the user is logged in or the welcome flag
     * is set.
     */
    fun isWelcomeScreensShown(context: Context): Boolean {
        return (isWelcomeFlowVersionCurrent(context) && isUserLogIn(context))
                || getSharedPreferenceBoolean(context, S_PREF_IS_WELCOME_SCREEN_SHOWN, false)
    }

    /**
     * Storing the version as well makes the next isWelcomeScreensShown call see a current version
     * and skip the reset.
     */
    fun setWelcomeScreensShown(context: Context) {
        setSharedPreferenceBoolean(context, S_PREF_IS_WELCOME_SCREEN_SHOWN, true)
        setWelcomeFlowVersion(context)
    }

    fun isSubscriptionsCheckedOnce(context: Context): Boolean {
        return getSharedPreferenceBoolean(context, S_PREF_LOGGED_IN, false)
    }

    fun setSubscriptionsCheckedOnce(context: Context) {
        setSharedPreferenceBoolean(context, S_PREF_LOGGED_IN, true)
    }

    /**
     * Checks the stored welcome flow version against WELCOME_FLOW_VERSION_UPDATED. A missing key
     * reads as 0, so an install that never stored a version counts as stale. A stale version
     * clears the welcome flag, the listed tooltip flags and the login flag on every call until
     * setWelcomeFlowVersion runs.
     */
    private fun isWelcomeFlowVersionCurrent(context: Context): Boolean {
        val version = getSharedPreferenceInt(context, S_PREF_WELCOME_FLOW_CURRENT_VERSION, 0)
        val isCurrent = version == WELCOME_FLOW_VERSION_UPDATED

        if (!isCurrent) {
            setSharedPreferenceBoolean(context, S_PREF_IS_WELCOME_SCREEN_SHOWN, false)

            // Tooltip ids whose shown state is reset on a welcome flow version change
            val tooltipReferences = arrayOf(
                9901,
                9902,
                9903,
                9904,
                9905
            )

            for (tooltipReference in tooltipReferences) {
                // Only existing tooltip keys are rewritten, so tooltips that were never shown get
                // no new key.
                if (isContainsKey(context, S_PREF_IS_TOOLTIP_SHOWN + tooltipReference.toString())) {
                    setSharedPreferenceBoolean(
                        context,
                        S_PREF_IS_TOOLTIP_SHOWN + tooltipReference.toString(),
                        false
                    )
                }
            }

            // Clearing the login flag means that, once setWelcomeFlowVersion has run,
            // isWelcomeScreensShown has to rely on the stored welcome flag until setUserLogIn is
            // called again.
            setUserLogIn(context, false)
        }

        return isCurrent
    }

    fun setWelcomeFlowVersion(context: Context) {
        setSharedPreferenceInt(
            context,
            S_PREF_WELCOME_FLOW_CURRENT_VERSION,
            WELCOME_FLOW_VERSION_UPDATED
        )
    }

    /**
     * Unlike isWelcomeFlowVersionCurrent, this reads the version without resetting anything. For
     * example, with stored version 1 and the tooltip flag true, it still returns false.
     */
    fun isTooltipShown(context: Context, tooltipId: Int): Boolean {
        val version = getSharedPreferenceInt(context, S_PREF_WELCOME_FLOW_CURRENT_VERSION, 0)
        return version == WELCOME_FLOW_VERSION_UPDATED && getSharedPreferenceBoolean(
            context,
            S_PREF_IS_TOOLTIP_SHOWN + tooltipId.toString(),
            false
        )
    }

    /**
     * The key is the shared prefix plus the decimal id, so id 9901 uses the same key that
     * isWelcomeFlowVersionCurrent resets.
     */
    fun setTooltipShown(context: Context, tooltipId: Int) {
        setSharedPreferenceBoolean(context, S_PREF_IS_TOOLTIP_SHOWN + tooltipId.toString(), true)
    }

    /**
     * The current time is formatted only as the default value. Until setFirstLaunchedDate stores a
     * date, every call returns a new "now" rather than a fixed first-launch date.
     */
    fun getFirstLaunchedDate(context: Context): String? {
        val sdf =
            SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.getDefault())
        val initialLoggedInDate = sdf.format(Date())
        return getSharedPreferenceString(
            context,
            S_PREF_INITIAL_DATE,
            initialLoggedInDate
        )
    }

    fun setFirstLaunchedDate(context: Context, initialLoggedInDate: String) {
        setSharedPreferenceString(
            context,
            S_PREF_INITIAL_DATE,
            initialLoggedInDate
        )
    }

    fun setFeedbackToolTipCount(context: Context, count: Int) {
        setSharedPreferenceInt(context, S_PREF_FEEDBACK_TOOLTIP_COUNT, count)
    }

    fun getFeedbackTooltipCount(context: Context): Int {
        return getSharedPreferenceInt(context, S_PREF_FEEDBACK_TOOLTIP_COUNT, 0)
    }

    fun setLoginCount(context: Context, count: Int) {
        setSharedPreferenceInt(context, S_PREF_LOGIN_COUNT, count)
    }

    fun getLoginCount(context: Context): Int {
        return getSharedPreferenceInt(context, S_PREF_LOGIN_COUNT, 0)
    }

    /**
     * Defaults to true, so setUserLogIn(context) marks the user as logged in and an explicit false
     * logs them out.
     */
    fun setUserLogIn(context: Context, isLogIn: Boolean = true) {
        return setSharedPreferenceBoolean(context, S_PREF_IS_USER_LOG_IN, isLogIn)
    }

    fun isUserLogIn(context: Context): Boolean {
        return getSharedPreferenceBoolean(context, S_PREF_IS_USER_LOG_IN, false)
    }

    /**
     * In the legacy calendar file the project id itself is the key; 0 means no event id is stored.
     */
    fun getStoredCalendarEventId(context: Context, projectId: String): Int {
        val preferenceCalendar = context.getSharedPreferences(PREF_FILE_CALENDAR_OLD, Context.MODE_PRIVATE)
        return preferenceCalendar.getInt(projectId, 0)
    }

    /**
     * The legacy key is KEY_CAL_ON followed by the event id, for example "KEY_CAL_ON42" for id 42.
     */
    fun isCalendarAvailable(context: Context, calendarEventId: Int): Boolean {
        val preferenceCalendar = context.getSharedPreferences(PREF_FILE_CALENDAR_OLD, Context.MODE_PRIVATE)
        return preferenceCalendar.getBoolean(S_PREF_OLD_KEY_CAL_ON + calendarEventId.toString(), false)
    }

    fun getStoredMilestoneCalendarEventIds(context: Context, projectId: String): String? {
        val preferenceCalendar = context.getSharedPreferences(PREF_FILE_CALENDAR_OLD, Context.MODE_PRIVATE)
        return preferenceCalendar.getString(S_PREF_OLD_KEY_CAL_MILESTONE_PROJECTS + projectId, null)
    }

    /**
     * Reads the old login file; this is null once removeSavedPassCodeIfAvailable or
     * removeLegacyPreferences has run.
     */
    fun getSavedPassCodeIfAvailable(context: Context): String? {
        val sharedPreferenceLogin = context.getSharedPreferences(PREF_FILE_LOGIN_OLD, Context.MODE_PRIVATE)
        return sharedPreferenceLogin.getString(S_PREF_OLD_KEY_PASSCODE_CODE, null)
    }

    fun removeSavedPassCodeIfAvailable(context: Context) {
        val sharedPreferenceLogin = context.getSharedPreferences(PREF_FILE_LOGIN_OLD, Context.MODE_PRIVATE)
        sharedPreferenceLogin.edit().remove(S_PREF_OLD_KEY_PASSCODE_CODE).apply()
    }
}
