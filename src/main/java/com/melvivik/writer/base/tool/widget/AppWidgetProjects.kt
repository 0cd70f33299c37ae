/*
 * Renders a home-screen widget that shows the most recent due project and task, or a loading,
 * nothing-due, error or sign-in message, based on what WidgetProjectsController reports. onUpdate
 * builds a separate RemoteViews for each widget id, while onReceive handles the custom broadcast
 * actions and user-present by building one RemoteViews and pushing it to every instance of this
 * provider. The refresh path shows loading and asks WriterApplication to request project
 * summaries. Companion functions send broadcasts to this provider and build the PendingIntents for
 * refreshing and for opening the splash activity with a project in the extras. Adding the first
 * instance starts the auto-refresh alarm and removing the last one stops it.
 */
package com.melvivik.writer.base.tool.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.widget.util.bl.WidgetProjectsController
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.activity.ActivitySplash
import com.melvivik.writer.lib.projects.model.project.PWProject

/**
 * Implementation of App Widget functionality.
 */
class AppWidgetProjects : AppWidgetProvider() {

    /**
     * Calls super and then only logs the new ids; it does not remap or redraw the restored
     * widgets.
     */
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)

        Log.d(TAG, "AppWidgetProjects::onRestored::")
        newWidgetIds?.forEach {
            Log.d(TAG, "AppWidgetProjects::onRestored::WidgetID: $it")
        }
    }

    /**
     * Each id is handled by its own call, which builds a fresh RemoteViews and pushes it to that
     * id alone.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        appWidgetIds.forEach {
            Log.d(TAG, "AppWidgetProjects::onUpdate::WidgetID: $it")
            updateAppWidgetProjects(context, appWidgetManager, it)
        }
    }

    /**
     * super.onReceive runs first, and AppWidgetProvider turns the standard update action into
     * onUpdate; that action then reaches the else branch below, so it does not trigger a second
     * push.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        Log.d(TAG, "AppWidgetProjects::onReceive::Received action:${intent?.action}")
        // The RemoteViews starts empty of changes, so only the views set in the chosen branch plus
        // the refresh button are applied when it is pushed.
        val views = RemoteViews(context?.packageName, R.layout.projects_app_widget)
        if (intent != null) {
            // Only the else branch clears this flag, so any action not listed here pushes nothing
            // from this method.
            var isValidAction = true
            when (intent.action) {
                "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_error" -> showErrorView(context, views)
                "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_empty_list" -> showNothingDueView(context, views)
                "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_unauthorized" -> showUnAuthorizedView(context, views)
                "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_refresh", Intent.ACTION_USER_PRESENT -> {
                    // Check cleanly if any widgets are added at all.
                    Log.d(TAG, "AppWidgetProjects::onReceive::Updating widget..")
                    // If no instance exists, no content view is changed, but the flag stays true
                    // and the refresh button is still set and pushed below.
                    if (isWidgetInstalled(context)) {
                        // Any result other than true, including null, falls to the sign-in view.
                        if (WidgetProjectsController.getInstance().isAuthenticated() == true) {
                            showLoadingView(context, views)
                            // This call does not wait for the data; the widget keeps the loading
                            // view until a later update or broadcast redraws it.
                            WriterApplication.instance.requestProjectSummaries(true)
                        } else {
                            showUnAuthorizedView(context, views)
                        }
                    } else {
                        Log.d(TAG, "No Widgets installed.")
                    }
                } else -> {
                    isValidAction = false
                    Log.d(TAG, "Seems like an unknown action.")
                }
            }

            if (isValidAction == true) {
                // The button intent is set again here because the RemoteViews was built from
                // scratch and would otherwise lose its click handler.
                views.setOnClickPendingIntent(R.id.widgetProject_refreshImageButton, getPendingIntentToRefreshWidgets(context))
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // Pushing by ComponentName applies these views to every instance of this provider.
                // The !! requires a non-null context here and throws otherwise.
                appWidgetManager.updateAppWidget(ComponentName(context!!, AppWidgetProjects::class.java), views)
            }
        }
    }

    /**
     * Only logs; no per-widget state is kept, so nothing has to be released.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            Log.d(TAG, "AppWidgetProjects::onDeleted::WidgetID: $it")
        }
    }

    /**
     * Runs when the first instance is added; onDisabled stops the same alarm when the last
     * instance is removed.
     */
    override fun onEnabled(context: Context) {
        Log.d(TAG, "AppWidgetProjects::onEnabled::First Widget Created.")
        WidgetProjectsController.getInstance().startAutoRefreshAlarm(context)
    }

    override fun onDisabled(context: Context) {
        Log.d(TAG, "AppWidgetProjects::onDisabled::Last Widget Disabled.")
        WidgetProjectsController.getInstance().stopAutoRefreshAlarm(context)
    }

    /**
     * Order of checks: authentication, then whether compiled data is ready, then whether anything
     * is due. Each failure picks one message view, and the refresh button and push at the end run
     * in every case.
     */
    private fun updateAppWidgetProjects(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.projects_app_widget)

        if (WidgetProjectsController.getInstance().isAuthenticated() == true) {
            // A false result shows loading and requests a sync instead of showing partial data.
            val isDataCompleted = WidgetProjectsController.getInstance().compileWidgetData()

            // Check for data availability
            if (isDataCompleted == true) {
                if (WidgetProjectsController.getInstance().isDueProjectsOrTasksAvailable() == true) {
                    showProjectsView(views)

                    // Update Project Related Views
                    val project = WidgetProjectsController.getInstance().getMostRecentDueProject()
                    if (project != null) {
                        views.setTextViewText(R.id.widgetProject_projectNameTextView, project.projectName)
                        // The same difference feeds both the status text and its colour, so the
                        // two always describe the same due state.
                        val mostRecentDueProjectDateDifference = BlCommon.getDateDifference(project.projectDueDate)
                        views.setTextViewText(R.id.widgetProject_projectDueOnTextView, BlCommon.getDueDateStatus(mostRecentDueProjectDateDifference, context))
                        views.setTextColor(R.id.widgetProject_projectDueOnTextView, BlCommon.getDueDateColor(mostRecentDueProjectDateDifference, context))
                        views.setViewVisibility(R.id.widgetProject_projectDueOnTextView, View.VISIBLE)
                        // A null intent, when the lookup fails, leaves the row without a click
                        // handler because the views start fresh.
                        getCustomPendingIntentToOpenProjectDetails(context, project.projectID, "com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_PROJECT")?.let {
                            views.setOnClickPendingIntent(R.id.widgetProject_projectDueLinearLayout, it)
                        }
                        // The accessibility label combines the project name with the same
                        // due-status text that is shown on screen.
                        views.setContentDescription(R.id.widgetProject_projectDueLinearLayout, String.format(context.getString(R.string.appWidgetProject_contentDescriptionDueProjectLabelText), project.projectName, BlCommon.getDueDateStatus(mostRecentDueProjectDateDifference, context)))
                    } else {
                        views.setTextViewText(R.id.widgetProject_projectNameTextView, context.getString(R.string.appWidgetProject_notApplicableLabelText))
                        views.setContentDescription(R.id.widgetProject_projectDueLinearLayout, context.getString(R.string.appWidgetProject_contentDescriptionNoDueProjectsLabelText))
                        views.setViewVisibility(R.id.widgetProject_projectDueOnTextView, View.INVISIBLE)
                        // Passing null removes any click handler that was set before on this row.
                        views.setOnClickPendingIntent(R.id.widgetProject_projectDueLinearLayout, null)
                    }

                    // Update Task Related Views
                    val task = WidgetProjectsController.getInstance().getMostRecentDueCategoryItem()
                    if (task != null) {
                        views.setTextViewText(R.id.widgetProject_taskNameTextView, task.categoryItemName)
                        val mostRecentDueTaskDateDifference = BlCommon.getDateDifference(task.categoryItemDueDate)
                        views.setTextViewText(R.id.widgetProject_taskDueOnTextView, BlCommon.getDueDateStatus(mostRecentDueTaskDateDifference, context))
                        views.setTextColor(R.id.widgetProject_taskDueOnTextView, BlCommon.getDueDateColor(mostRecentDueTaskDateDifference, context))
                        views.setViewVisibility(R.id.widgetProject_taskDueOnTextView, View.VISIBLE)
                        // The task row opens its parent project by task.projectID, and it uses its
                        // own action string so that its PendingIntent stays separate from the
                        // project row's.
                        getCustomPendingIntentToOpenProjectDetails(context, task.projectID, "com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_TASK")?.let {
                            views.setOnClickPendingIntent(R.id.widgetProject_taskDueLinearLayout, it)
                        }
                        views.setContentDescription(R.id.widgetProject_taskDueLinearLayout, String.format(context.getString(R.string.appWidgetProject_contentDescriptionDueTaskLabelText), task.categoryItemName, BlCommon.getDueDateStatus(mostRecentDueTaskDateDifference, context)))
                    } else {
                        views.setTextViewText(R.id.widgetProject_taskNameTextView, context.getString(R.string.appWidgetProject_notApplicableLabelText))
                        views.setContentDescription(R.id.widgetProject_taskDueLinearLayout, context.getString(R.string.appWidgetProject_contentDescriptionNoDueTasksLabelText))
                        views.setViewVisibility(R.id.widgetProject_taskDueOnTextView, View.INVISIBLE)
                        views.setOnClickPendingIntent(R.id.widgetProject_taskDueLinearLayout, null)
                    }

                    // Hide More Needs Attention
                    views.setViewVisibility(R.id.widgetProject_moreProjectsNeedsAttentionTextView, View.GONE)
                    views.setOnClickPendingIntent(R.id.widgetProject_moreProjectsNeedsAttentionTextView, null)
                } else {
                    showNothingDueView(context, views)
                }
            } else {
                // The loading view is shown while the sync is requested, so the widget is never
                // left empty.
                showLoadingView(context, views)

                // sync the data and update views once more
                WriterApplication.instance.requestProjectSummaries(true)
            }
        } else {
            showUnAuthorizedView(context, views)
        }

        // Setup refresh images button intent
        views.setOnClickPendingIntent(R.id.widgetProject_refreshImageButton, getPendingIntentToRefreshWidgets(context))

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Only switches the two containers; the contents of the project and task rows are set by the
     * caller.
     */
    private fun showProjectsView(remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.widgetProject_informationLinearLayout, View.GONE)
        remoteViews.setViewVisibility(R.id.widgetProject_projectsLinearLayout, View.VISIBLE)
    }

    /**
     * This is the only view that shows the sign-in text. The loading, nothing-due and error views
     * hide it again.
     */
    private fun showUnAuthorizedView(context: Context?, remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.widgetProject_projectsLinearLayout, View.GONE)
        remoteViews.setViewVisibility(R.id.widgetProject_informationLinearLayout, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.widgetProject_signInTextView, View.VISIBLE)
        // Opens the splash activity with no action or extras.
        remoteViews.setOnClickPendingIntent(R.id.widgetProject_signInTextView, getPendingIntentForWriterLauncher(context))
        remoteViews.setTextViewText(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_unauthorizedText))
        remoteViews.setContentDescription(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_contentDescriptionUnauthorized))
    }

    private fun showLoadingView(context: Context?, remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.widgetProject_projectsLinearLayout, View.GONE)
        remoteViews.setViewVisibility(R.id.widgetProject_informationLinearLayout, View.VISIBLE)
        remoteViews.setTextViewText(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_loadingText))
        remoteViews.setContentDescription(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_contentDescriptionLoading))
        remoteViews.setViewVisibility(R.id.widgetProject_signInTextView, View.GONE)
    }

    private fun showNothingDueView(context: Context?, remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.widgetProject_projectsLinearLayout, View.GONE)
        remoteViews.setViewVisibility(R.id.widgetProject_informationLinearLayout, View.VISIBLE)
        remoteViews.setTextViewText(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_nothingDueLabelText))
        // The same string is used for both the visible text and the content description.
        remoteViews.setContentDescription(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_nothingDueLabelText))
        remoteViews.setViewVisibility(R.id.widgetProject_signInTextView, View.GONE)
    }

    private fun showErrorView(context: Context?, remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.widgetProject_projectsLinearLayout, View.GONE)
        remoteViews.setViewVisibility(R.id.widgetProject_informationLinearLayout, View.VISIBLE)
        remoteViews.setTextViewText(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_errorText))
        remoteViews.setContentDescription(R.id.widgetProject_informationTextView, context?.getString(R.string.appWidgetProject_contentDescriptionError))
        remoteViews.setViewVisibility(R.id.widgetProject_signInTextView, View.GONE)
    }

    companion object {

        /**
         * Used as the log tag in every Log call in this class.
         */
        private val TAG: String = AppWidgetProjects::class.java.simpleName

        //region WIDGET RELATED FUNCTIONS
        fun updateProjectsAppWidget(context: Context) {
            // The standard update action makes super.onReceive dispatch to onUpdate with the ids
            // attached below.
            updateProjectsAppWidget(context, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        }

        /**
         * Sends an explicit broadcast to this provider with the current widget ids. Custom actions
         * ignore the ids, because onReceive updates all instances by ComponentName.
         */
        fun updateProjectsAppWidget(context: Context, action: String) {
            val intent = Intent(context, AppWidgetProjects::class.java)
            intent.action = action
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context))
            context.sendBroadcast(intent)
        }

        fun isOnPowerSaveMode(context: Context?): Boolean = UiCommon.isOnPowerSaveMode(context)

        /**
         * Returns false when the context is null, when the id array is null or when it is empty.
         */
        fun isWidgetInstalled(context: Context?): Boolean = context?.let { getWidgetIds(it)?.isNotEmpty() } ?: false

        private fun getWidgetIds(context: Context): IntArray? = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, AppWidgetProjects::class.java))

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT means calls that differ only in extras share one
         * PendingIntent and the latest extras replace the earlier ones. Only calls with a
         * different action get a separate intent.
         */
        private fun getPendingIntentForWriterLauncher(context: Context?, action: String? = null, bundle: Bundle? = null): PendingIntent {
            val activateWriterIntent = Intent(context, ActivitySplash::class.java)
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
            // makes the splash activity the new root of that task.
            activateWriterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (action != null) activateWriterIntent.action = action

            // Extract Extras for the provided bundle
            if (bundle != null) {
                val keys = bundle.keySet()
                keys.forEach {
                    // Only Parcelable values are copied into the intent; values of any other type
                    // are silently dropped.
                    if (bundle[it] is Parcelable) activateWriterIntent.putExtra(it, bundle[it] as Parcelable)
                }
            }

            // return as pending intent
            return PendingIntent.getActivity(context, 0, activateWriterIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        /**
         * Returns null if no project matches the id or if any step throws, for example the
         * Parcelable cast. The caller then leaves the row without a click handler.
         */
        private fun getCustomPendingIntentToOpenProjectDetails(context: Context, projectID: String, action: String): PendingIntent? {
            try {
                // Get the project from ProjectsController and pass it to pending intent
                val project: PWProject = WidgetProjectsController.getInstance().getMostRecentDueProject(projectID) ?: return null
                val bundle = Bundle().apply {
                    // The project is stored under this key and later copied into the launch intent
                    // as a Parcelable extra.
                    putParcelable("app_widget_key_selected_project", project as Parcelable)
                }
                return getPendingIntentForWriterLauncher(context, action, bundle)
            } catch (ex: Exception) {
                Log.d(TAG, "Exception Occurred:${ex.message}")
                ex.printStackTrace()
            }

            return null
        }

        private fun getPendingIntentToRefreshWidgets(context: Context?): PendingIntent {
            val refreshWidgetsIntent = Intent(context, AppWidgetProjects::class.java)
            // This is the same action that onReceive matches for refresh, so a tap runs the
            // authentication check, the loading view and the summary request.
            refreshWidgetsIntent.action = "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_refresh"
            // The intent and request code are always the same, so every call returns the same
            // shared broadcast PendingIntent.
            return PendingIntent.getBroadcast(context, 0, refreshWidgetsIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        //endregion
    }
}
