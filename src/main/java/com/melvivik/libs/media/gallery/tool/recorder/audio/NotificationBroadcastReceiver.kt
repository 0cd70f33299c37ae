/*
 * Turns three notification intent actions into calls on one listener: start becomes resume, pause
 * becomes pause, and stop becomes stop. Intents with no action or any other action are ignored,
 * and an exception thrown by the listener is logged instead of leaving onReceive.
 */
package com.melvivik.libs.media.gallery.tool.recorder.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class NotificationBroadcastReceiver(private val listener:NotificationBroadcastListener) : BroadcastReceiver() {

    interface NotificationBroadcastListener {
        fun onNotificationStop()
        fun onNotificationResume()
        fun onNotificationPause()
    }

    companion object {
        private val TAG = NotificationBroadcastReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let { iIntent ->
            iIntent.action?.let { iAction ->
                try {
                    when (iAction) {
                        "com.libs.media.gallery.intent.action.ACTION_RECORDING_START" -> {
                            // The start action is delivered as onNotificationResume, because the
                            // listener has no separate start callback.
                            listener.onNotificationResume()
                        }

                        "com.libs.media.gallery.intent.action.ACTION_RECORDING_PAUSE" -> {
                            listener.onNotificationPause()
                        }

                        "com.libs.media.gallery.intent.action.ACTION_RECORDING_STOP" -> {
                            listener.onNotificationStop()
                        }

                        else -> {}
                    }
                } catch (e:Exception) {
                    Log.d(TAG, "[NotificationBroadcastReceiver:onReceive]Exception Occurred:${e.message}")
                }
            }
        }
    }
}
