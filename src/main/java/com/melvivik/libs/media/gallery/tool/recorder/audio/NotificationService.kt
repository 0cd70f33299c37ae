/*
 * Shows and keeps one ongoing status notification for an audio recorder, driven by a client bound
 * to this service. onBind returns a binder that holds this instance. The client calls
 * initializeNotification first, which creates the shared builder, and then calls
 * updateNotification as the recorder status changes. releaseNotification and removeNotification
 * act on that builder or on the posted notification. The builder and a lazily cached
 * NotificationManager stay in fields across calls. Tapping the notification opens
 * ActivityRecordAudio, and its buttons send broadcasts carrying the start, pause or stop action
 * strings declared below.
 */
package com.melvivik.libs.media.gallery.tool.recorder.audio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordAudio

class NotificationService : Service() {
    companion object {
        private val TAG                             = NotificationService::class.java.simpleName

        /**
         * Every post and cancel uses this one ID, so each notify replaces the same notification
         * instead of adding another.
         */
        private const val NOTIFICATION_ID           = 354345
        private const val CHANNEL_ID                = "WRITER_NOTIFY_CH_1"

        /**
         * The notification buttons send broadcasts with only these actions set, so a receiver must
         * register for these exact strings.
         */
        const val BROADCAST_ACTION_RECORDING_PAUSE  = "com.libs.media.gallery.intent.action.ACTION_RECORDING_PAUSE"
        const val BROADCAST_ACTION_RECORDING_STOP   = "com.libs.media.gallery.intent.action.ACTION_RECORDING_STOP"
        const val BROADCAST_ACTION_RECORDING_START  = "com.libs.media.gallery.intent.action.ACTION_RECORDING_START"
    }

    /**
     * Holds the builder from initializeNotification so that later update and release calls change
     * that same builder; it is null until that first call.
     */
    private var notification                        : NotificationCompat.Builder?   = null
    private var notificationManager                 : NotificationManager?          = null

    override fun onBind(intent: Intent): IBinder? {
        // The binder just holds this service, so a bound client in the same process can call its
        // public methods directly.
        return BinderNotificationService(this)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d(TAG, "[NotificationService:onStartCommand]")
        // With START_NOT_STICKY, a service killed by the system is not recreated until it is
        // started or bound again.
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "[NotificationService:onTaskRemoved]")
        // Cancels the notification when the app's task is removed, so it does not stay in the
        // shade.
        removeNotification()
    }


    // Recorder status: 1 = recording, 2 = paused, 3 = stopped
    @Suppress("DEPRECATION")
    fun initializeNotification(recorderStatus: Int) {
        // Each call starts a fresh builder, which drops any actions and text from earlier calls.
        notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        notification?.setAutoCancel(true)

        // CLEAR_TOP together with SINGLE_TOP brings an existing ActivityRecordAudio to the front
        // and hands it the intent, instead of stacking a new instance.
        val intent = Intent(applicationContext, ActivityRecordAudio::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        val pendingIntent = PendingIntent.getActivity(this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        with(notification) {
            this?.setSmallIcon(R.drawable.icon_microphone_black)
            this?.setTicker(getString(R.string.notificationAudioRecord_tickerText))
            this?.setContentTitle(getString(R.string.notificationAudioRecord_contentTitleText))
            this?.priority = Int.MAX_VALUE

            // A status outside 1 to 3 leaves the content text unset.
            when (recorderStatus) {
                3   -> {
                    this?.setContentText("Recording-Stopped")
                }
                1   -> {
                    this?.setContentText("Recording")
                }
                2   -> {
                    this?.setContentText("Recording-Paused")
                }
            }

            // Actions are added before the notification is built. For example, status 1 on Android
            // 7.0 or later gives Pause and Stop buttons.
            addNotificationActions(recorderStatus)

            this?.setContentIntent(pendingIntent)
            this?.setOngoing(true)
        }

        val notificationManager = getNotificationManager()
        // From Android 8.0 a notification needs its channel to exist. Creating the same channel ID
        // again on later calls does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name            = getString(R.string.notificationAudioRecord_channelNameText)
            val importance      = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(CHANNEL_ID, name, importance)

            notificationManager?.createNotificationChannel(notificationChannel)
        }

        notificationManager?.notify(NOTIFICATION_ID, notification?.build())
    }

    /**
     * Edits the builder from initializeNotification in place, so that call must come first. The
     * old actions are cleared first; otherwise each update would append another set of buttons.
     * Icon, title and content intent keep their initial values.
     */
    fun updateNotification(recorderStatus: Int, contentText: String) {
        notification?.setContentText(contentText)

        notification?.mActions?.clear()
        addNotificationActions(recorderStatus)

        val notificationManager = getNotificationManager()
        notificationManager?.notify(NOTIFICATION_ID, notification?.build())
    }

    /**
     * Changes only the builder's flags and does not re-post. The shown notification stays ongoing
     * until it is built and notified again, for example by updateNotification.
     */
    fun releaseNotification() {
        if(notification!=null) {
            notification?.setOngoing(false)
            notification?.setAutoCancel(true)
        }
    }

    /**
     * Cancels by the shared ID but keeps the builder, so a later updateNotification would post the
     * notification again.
     */
    fun removeNotification() {
        notificationManager = getNotificationManager()
        if(notificationManager!=null) {
            if(notificationManager!=null) notificationManager?.cancel(NOTIFICATION_ID)
        }
    }

    /**
     * All broadcasts use request code 0, but their actions differ. The system therefore keeps them
     * as distinct PendingIntents, and FLAG_UPDATE_CURRENT refreshes the matching one instead of
     * overwriting another.
     */
    private fun addNotificationActions(recorderStatus: Int) {
        val playIntent  = Intent().apply {
            action = BROADCAST_ACTION_RECORDING_START
        }
        val pbPlay      = PendingIntent.getBroadcast(this,
                                                     0,
                                                     playIntent,
                                                     PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val stopIntent  = Intent().apply {
            action = BROADCAST_ACTION_RECORDING_STOP
        }
        val pbStop      = PendingIntent.getBroadcast(this,
                                                     0,
                                                     stopIntent,
                                                     PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        when (recorderStatus) {
            3   -> {
                notification?.addAction(R.drawable.icon_microphone_black,
                                        getString(R.string.notificationAudioRecord_actionStartRecordingTitleText),
                                        pbPlay)
            }
            1   -> {
                // The Pause button is offered only on Android 7.0 (API 24) and later. On older
                // versions a recording shows just Stop.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    val pauseIntent = Intent().apply {
                        action = BROADCAST_ACTION_RECORDING_PAUSE
                    }

                    val pausePbIntent   = PendingIntent.getBroadcast(this,
                                                                     0,
                                                                     pauseIntent,
                                                                     PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    notification?.addAction(R.drawable.icon_pause,
                                            getString(R.string.notificationAudioRecord_actionPauseRecordingTitleText),
                                            pausePbIntent)
                }
                notification?.addAction(R.drawable.icon_stop,
                                        getString(R.string.notificationAudioRecord_actionStopRecordingTitleText),
                                        pbStop)
            }
            // For the paused state, Resume sends the same START action as the Start button. A
            // receiver can tell a resume from a start only by its own state.
            2   -> {
                notification?.addAction(R.drawable.icon_microphone_black,
                                        getString(R.string.notificationAudioRecord_actionResumeRecordingTitleText),
                                        pbPlay)

                notification?.addAction(R.drawable.icon_stop,
                                        getString(R.string.notificationAudioRecord_actionStopRecordingTitleText),
                                        pbStop)
            }
            else -> {
                // Any other status, such as 0, falls back to a single Start button, the same as
                // the stopped state.
                notification?.addAction(R.drawable.icon_microphone_black,
                                        getString(R.string.notificationAudioRecord_actionStartRecordingTitleText),
                                        pbPlay)
            }
        }
    }

    /**
     * Looks up the system NotificationManager once and caches it in the field that
     * removeNotification also assigns.
     */
    private fun getNotificationManager(): NotificationManager? {
        if(notificationManager==null) {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return notificationManager
    }

    /**
     * This local binder carries the service reference itself, so it is only useful to clients
     * bound in the same process.
     */
    class BinderNotificationService(val notificationService: NotificationService): Binder()
}
