/*
 * Refreshes the projects widget when either a custom refresh alarm fires or the user unlocks the
 * device, passing a refresh action string to AppWidgetProjects; any other broadcast is only
 * logged.
 */
package com.melvivik.writer.base.tool.widget.util.bl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.melvivik.writer.base.tool.widget.AppWidgetProjects

class WidgetProjectRefreshAlarmReceiver: BroadcastReceiver() {

    companion object {
        private val TAG = WidgetProjectRefreshAlarmReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "[WidgetProjectRefreshAlarmReceiver] Action received: ${intent.action}")

        // ACTION_USER_PRESENT arrives after the user unlocks the device, so the widget also
        // updates then, not only on the alarm.
        if (intent.action == "com.melvivik.writer.action.widget.ACTION_REFRESH_ALARM" || intent.action == Intent.ACTION_USER_PRESENT) {

            // Only refresh when a widget exists and the device is not saving power
            if (AppWidgetProjects.isWidgetInstalled(context) && !AppWidgetProjects.isOnPowerSaveMode(context))
                AppWidgetProjects.updateProjectsAppWidget(context = context, action = "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_refresh")

        } else {
            // Other actions fall through without updating anything.
            Log.d(TAG, "[WidgetProjectRefreshAlarmReceiver] Unknown action received: ${intent.action}")
        }
    }
}
