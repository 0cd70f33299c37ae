/*
 * Runs a screen that records audio to a file, plays it back and returns the file's path and Uri to
 * the caller, all through the shared AudioRecorderHelper singleton. onCreate checks for a
 * microphone and permissions before configureRecorder gives the helper an output path and
 * registers this activity as its listener. The button handlers then call the helper and set which
 * buttons are enabled and visible. The helper reports back through the listener callbacks, which
 * copy its status into recorderStatus and update the text, progress circle and pulse on the UI
 * thread. Pressing record starts and binds a NotificationService; when the activity pauses
 * mid-session, it shows a notification and registers a receiver whose pause, resume and stop
 * actions replay button clicks, and onResume and onDestroy undo this.
 */
package com.melvivik.libs.media.gallery.view.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.tool.recorder.audio.AudioRecorderHelper
import com.melvivik.libs.media.gallery.tool.recorder.audio.NotificationBroadcastReceiver
import com.melvivik.libs.media.gallery.tool.recorder.audio.NotificationService
import com.melvivik.libs.media.gallery.util.bl.BlMCommon
import com.melvivik.libs.media.gallery.util.ui.ProgressCircleView
import com.melvivik.libs.media.gallery.util.ui.PulsatingCircleView
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.dialog.DialogCustomAlert

import java.io.File

/**
 * Implements the helper's listener, the notification receiver's listener, the dialog listener and
 * ServiceConnection itself. That is why this instance is what gets passed to
 * setAudioRecorderListener, NotificationBroadcastReceiver, DialogCustomAlert and
 * bindService/unbindService.
 */
class ActivityRecordAudio : ActivityCaptureBase(),
        AudioRecorderHelper.AudioRecorderListener,
        NotificationBroadcastReceiver.NotificationBroadcastListener,
        DialogCustomAlert.FragmentDialogCustomListener,
        ServiceConnection {
    /**
     * Local copy of the helper's status, written by onRecorderStatus and reset to 7 by the done
     * and dialog paths; onPause and onBackPressed branch on it. 7 is outside every value
     * onBackPressed warns about, so a back press in that state exits directly.
     */
    private var recorderStatus = 7
    private var outputFile: File? = null
    private lateinit var buttonStop: Button
    private lateinit var buttonPause: Button
    private lateinit var buttonRecord: Button
    private lateinit var buttonPlay: Button
    private lateinit var buttonDone: Button
    private lateinit var statusTextView: TextView
    private lateinit var sizeTextView: TextView
    private lateinit var timeTextView: TextView
    /**
     * Stays 0 when the extra or the whole extras bundle is missing, and is passed unchanged to the
     * helper's init.
     */
    private var maxFileSizeInBytes: Long = 0
    /**
     * Set once the outcome is decided (done or cleared); onPause then releases the notification
     * instead of showing one.
     */
    private var backButtonPressed: Boolean = false
    private lateinit var customView: View
    /**
     * Start scale for the next pulse animation; it holds the last target so each animation
     * continues from where the previous one ended.
     */
    private var previousPulseScale: Float? = 1f
    /**
     * True between onResume and onPause; size and pulse updates are dropped while it is false.
     */
    private var isRecorderInForeground: Boolean = false
    private var notificationBroadcastReceiver: NotificationBroadcastReceiver? = null
    private var notificationService: NotificationService? = null
    /**
     * Once any bindService call succeeds this stays true, since later results are ORed into it;
     * only releaseNotificationService clears it.
     */
    private var isServiceBound = false
    /**
     * Permissions still missing; requestPermission fills it, and the rationale dialog's YES
     * handler reuses it for the system request.
     */
    private val permissionsList = ArrayList<String>()

    //region AudioRecorderListener
    override fun onMediaPlayCompleted() {
        // When playback reaches its end, the same path as the stop button resets the buttons to
        // the stopped layout, with needToStop false.
        handleStopButton(false)
    }

    override fun onRecorderMaxFileSizeReached() {
        // Same stop path as the end of playback, followed by a toast about the size limit.
        handleStopButton(false)
        Toast.makeText(
                context,
                getString(R.string.file_size_limit_reach),
                Toast.LENGTH_SHORT
        ).show()
    }

    override fun onRecorderStatus(recorderStatus: Int, recorderMessage: String) {
        // Callbacks may arrive off the main thread, so the text update is posted to it, while the
        // status field is written on the calling thread.
        runOnUiThread { statusTextView.text = recorderMessage }
        this.recorderStatus = recorderStatus
    }

    override fun onRecorderStopped(needToStop: Boolean) {
        handleStopButton(needToStop)
    }

    override fun onRecorderError() {
        Toast.makeText(
                this,
                getString(R.string.error_in_recording),
                Toast.LENGTH_SHORT
        ).show()
        // The toast comes first; handleErrorInRecording then sets result 5, drops the file and
        // finishes.
        handleErrorInRecording()
    }

    override fun onTimeElapsed(recorderStatus: Int, updatedTime: String) {
        runOnUiThread { timeTextView.text = updatedTime }
    }

    override fun onSizeChanged(declaredFileSize: Long, currentFileSize: Long) {
        // Posted to the UI thread and skipped while in the background. The circle gets current and
        // declared sizes as floats, for example 512000 against 1048576, and the text joins both
        // readable sizes with " / ".
        runOnUiThread {
            if (isRecorderInForeground) {
                val progressCircleView: ProgressCircleView = findViewById(R.id.activityAudioRecorder_progressCircleView)
                progressCircleView.drawProgressBar(currentFileSize.toFloat(), declaredFileSize.toFloat())

                val fileSize = UiMCommon.readableFileSize(currentFileSize) + " / " + UiMCommon.readableFileSize(declaredFileSize)
                Log.d(TAG, "File Size:$fileSize")
                sizeTextView.text = fileSize
            }
        }
    }

    override fun onPulseChanged(changeScaleTo: Float) {
        runOnUiThread {
            if (isRecorderInForeground) {
                // Scales customView about its centre (0.5 of its own width and height) from the
                // previous scale to the new one over 100 ms. fillAfter keeps the end scale, so
                // with a prior 1.0 and an input of 1.3 the view grows to 1.3 and the next call
                // starts from 1.3.
                val animationSet = AnimationSet(true)
                val scaleAnimation = ScaleAnimation(
                        previousPulseScale!!,
                        changeScaleTo,
                        previousPulseScale!!,
                        changeScaleTo,
                        Animation.RELATIVE_TO_SELF,
                        .5f,
                        Animation.RELATIVE_TO_SELF,
                        .5f
                )
                scaleAnimation.fillAfter = true
                scaleAnimation.isFillEnabled = true
                scaleAnimation.duration = 100
                animationSet.addAnimation(scaleAnimation)
                animationSet.fillAfter = true
                animationSet.isFillEnabled = true
                customView.startAnimation(animationSet)
                previousPulseScale = changeScaleTo
            }
        }
    }

    override fun shouldResetProgressBar() {
        // Unlike the size and pulse updates, this reset runs even while the activity is in the
        // background.
        runOnUiThread {
            val progressCircleView: ProgressCircleView = findViewById(R.id.activityAudioRecorder_progressCircleView)
            progressCircleView.resetProgressBar()
        }
    }
    //endregion

    //region NotificationBroadcastReceiver
    override fun onNotificationPause() {
        // Replays the pause button's click, so its listener disables it and calls
        // handlePauseButton; the notification is then updated with code 2 and the paused label.
        buttonPause.performClick()
        notificationService?.updateNotification(2, "Recording-Paused")
    }

    override fun onNotificationResume() {
        // Resume goes through the record button's listener, which calls recordAudio again.
        buttonRecord.performClick()
        notificationService?.updateNotification(1, "Recording")
    }

    override fun onNotificationStop() {
        buttonStop.performClick()
        notificationService?.updateNotification(3, "Recording-Stopped")
    }
    //endregion

    //region Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_recorder)
        val bundle = intent.extras
        if (bundle != null) {
            maxFileSizeInBytes = bundle.getLong("maxFileSizeInBytes", 0)
        }
        // The same 13 is passed to getOutputMediaFile and returned as the mediaType extra.
        mediaType = 13
        initUI()
        // Without a microphone the activity ends with the error result. Without permissions, the
        // recorder is configured only after the request succeeds, so the record button stays
        // disabled until then.
        if (hasMicrophone()) {
            if (hasRequiredPermissions()) {
                configureRecorder()
            } else {
                requestPermission()
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.activityAudioRecord_microphoneIsNotAvailable),
                    Toast.LENGTH_SHORT
            ).show()
            handleErrorInRecording()
        }
    }

    override fun onPause() {
        isRecorderInForeground = false
        // No notification is shown when recorderStatus is 4 or after done/back; in the back case,
        // one shown earlier is released. Otherwise receivers for the notification actions are
        // registered and the bound service, if any, shows a notification for the current status;
        // with no bound service, only the receivers are set up.
        if (4 == recorderStatus || backButtonPressed) {
            if (backButtonPressed) {
                notificationService?.releaseNotification()
            }
        } else {
            registerServiceBroadcast()
            notificationService?.initializeNotification(recorderStatus)
        }
        super.onPause()
    }

    /**
     * This undoes the work of onPause. It removes the notification once the service is bound,
     * and removes any receivers that onPause registered.
     */
    override fun onResume() {
        super.onResume()
        isRecorderInForeground = true
        if (null != notificationService) {
            notificationService?.removeNotification()
        }
        unregisterServiceBroadcast()
    }

    override fun onDestroy() {
        // Only when the service is connected does this release its notification, unbind and drop
        // the receivers. The unregister call after it covers the case with no service and does
        // nothing once the receiver is null.
        if (null != notificationService) {
            notificationService?.releaseNotification()
            releaseNotificationService()
        }
        unregisterServiceBroadcast()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Statuses 1 and 2 ask before cancelling the recording, and 3 through 6 warn of an unsaved
        // recording. Anything else, such as the initial 7, returns the cancel result and releases
        // the helper. A YES in either dialog stops, sets 7 and calls back into this method, which
        // then reaches the last branch.
        if (1 == recorderStatus || 2 == recorderStatus) {
            val dialogTitle = getString(R.string.appName)
            val dialogMessage = getString(R.string.dialogCustomAlert_cancelAudioRecordingWarningMessage)
            DialogCustomAlert.showWithYesNo(supportFragmentManager, dialogTitle, dialogMessage, REQUEST_CODE_DIALOG_REC_CANCEL_WARNING, this)
        } else {
            if (4 == recorderStatus ||
                    5 == recorderStatus ||
                    6 == recorderStatus ||
                    3 == recorderStatus) {
                val dialogTitle = getString(R.string.appName)
                val dialogMessage = getString(R.string.dialogCustomAlert_unsavedAudioRecordingWarningMessage)
                DialogCustomAlert.showWithYesNo(supportFragmentManager, dialogTitle, dialogMessage, REQUEST_CODE_DIALOG_REC_UNSAVED_WARNING, this)
            } else {
                sendCancelResult()
                clearRecorder()
                super.onBackPressed()
            }
        }
    }
    //endregion

    private fun initUI() {
        buttonStop = findViewById(R.id.activityAudioRecorder_stopButton)
        buttonPause = findViewById(R.id.activityAudioRecorder_pauseButton)
        buttonPlay = findViewById(R.id.activityAudioRecorder_playButton)
        buttonRecord = findViewById(R.id.activityAudioRecorder_recordButton)
        buttonDone = findViewById(R.id.activityAudioRecorder_doneButton)
        statusTextView = findViewById(R.id.activityAudioRecorder_statusTextView)
        timeTextView = findViewById(R.id.activityAudioRecorder_tickTextView)
        sizeTextView = findViewById(R.id.activityAudioRecorder_RemainingSpaceTextView)
        customView = findViewById<PulsatingCircleView>(R.id.activityAudioRecorder_pulsatingCircleView)

        // Every action button starts disabled. configureRecorder enables record once the helper is
        // initialised, and the handlers set the later states.
        buttonStop.isEnabled = false
        buttonPause.isEnabled = false
        buttonPause.visibility = View.INVISIBLE
        buttonPlay.isEnabled = false
        buttonRecord.isEnabled = false
        buttonDone.isEnabled = false
        buttonDone.visibility = View.VISIBLE

        statusTextView.text = ""
        timeTextView.text = getString(R.string.activityAudioRecord_defaultTickerText)
        // Each listener disables its own button before calling its handler, which then sets the
        // full layout for the new state.
        buttonRecord.setOnClickListener {
            buttonRecord.isEnabled = false
            handleRecordButton()
        }
        buttonPause.setOnClickListener {
            buttonPause.isEnabled = false
            handlePauseButton()
        }
        buttonStop.setOnClickListener {
            buttonStop.isEnabled = false
            handleStopButton(true)
        }
        buttonPlay.setOnClickListener {
            buttonPlay.isEnabled = false
            handlePlayButton()
        }
        buttonDone.setOnClickListener {
            buttonDone.isEnabled = false
            handleDoneButton()
        }
        val backImageView: ImageView = findViewById(R.id.activityAudioRecorder_backImageView)
        // The on-screen back arrow takes the same path as the system back, including the warning
        // dialogs.
        backImageView.setOnClickListener { onBackPressed() }
    }

    private fun handleRecordButton() {
        // After recording starts, stop and pause are shown and record is hidden. The notification
        // service is then started and bound. This runs on every record press, including resume
        // after a pause, so startService and bindService are repeated.
        AudioRecorderHelper.getInstance().recordAudio()
        buttonPlay.isEnabled = false
        buttonPlay.visibility = View.VISIBLE
        buttonRecord.isEnabled = false
        buttonRecord.visibility = View.INVISIBLE
        buttonStop.isEnabled = true
        buttonStop.visibility = View.VISIBLE
        buttonPause.isEnabled = true
        buttonPause.visibility = View.VISIBLE
        buttonDone.isEnabled = false
        buttonDone.visibility = View.VISIBLE
        initializeNotificationService()
    }

    private fun handlePlayButton() {
        // Playback layout: pause and stop are enabled, record is hidden, and play is shown but
        // disabled.
        AudioRecorderHelper.getInstance().playAudio()
        buttonPlay.isEnabled = false
        buttonPlay.visibility = View.VISIBLE
        buttonPause.isEnabled = true
        buttonPause.visibility = View.VISIBLE
        buttonStop.isEnabled = true
        buttonStop.visibility = View.VISIBLE
        buttonRecord.isEnabled = false
        buttonRecord.visibility = View.INVISIBLE
    }

    private fun handleDoneButton() {
        try {
            recorderStatus = 7

            // File Uri setup
            val fileUri = getOutputMediaFileUri(outputFile)
            UiMCommon.broadcastToReScanGallery(this, fileUri)

            // Result intent
            val resultIntent = Intent()

            // File Path
            resultIntent.putExtra("path", outputFile?.absolutePath)
            resultIntent.putExtra("fileUri", fileUri)

            // Audio Flag
            resultIntent.putExtra("mediaType", mediaType)

            // Result to send back
            setResult(3, resultIntent)
            AudioRecorderHelper.getInstance().exitRecorder(false)
            backButtonPressed = true
        } catch (e: Exception) {
            // Any exception leads to result 5 and a finish inside handleErrorInRecording; the
            // finish below runs in both cases.
            handleErrorInRecording()
        }

        finish()
        return
    }

    private fun handlePauseButton() {
        val audioRecordHelper = AudioRecorderHelper.getInstance()
        // Helper status 1 pauses recording and shows record for resuming; status 4 pauses playback
        // and enables play and record. For any other status only stop changes, and stop is enabled
        // in every case.
        if (audioRecordHelper.recorderStatus == 1) {
            audioRecordHelper.pauseAudioRecording()
            buttonRecord.isEnabled = true
            buttonRecord.visibility = View.VISIBLE
            buttonPause.isEnabled = false
            buttonPause.visibility = View.INVISIBLE
        } else if (audioRecordHelper.recorderStatus == 4) {
            audioRecordHelper.pauseAudioPlaying()
            buttonPlay.isEnabled = true
            buttonPlay.visibility = View.VISIBLE
            buttonPause.isEnabled = false
            buttonPause.visibility = View.VISIBLE
            buttonRecord.isEnabled = true
            buttonRecord.visibility = View.VISIBLE
        }
        buttonStop.isEnabled = true
        buttonStop.visibility = View.VISIBLE
    }

    private fun handleStopButton(needToStop: Boolean) {
        val audioRecordHelper = AudioRecorderHelper.getInstance()
        // Statuses 1 or 2 stop recording and pass needToStop on; 4 or 5 stop playback. Whatever
        // the status, the stopped layout follows, with play and done enabled.
        if (audioRecordHelper.recorderStatus == 1 || audioRecordHelper.recorderStatus == 2) {
            audioRecordHelper.stopRecording(needToStop)
        } else if (audioRecordHelper.recorderStatus == 4 || audioRecordHelper.recorderStatus == 5) {
            audioRecordHelper.stopAudioPlaying()
        }
        buttonPause.isEnabled = false
        buttonPause.visibility = View.INVISIBLE
        buttonRecord.isEnabled = true
        buttonRecord.visibility = View.VISIBLE
        buttonStop.isEnabled = false
        buttonStop.visibility = View.INVISIBLE
        buttonDone.isEnabled = true
        buttonDone.visibility = View.VISIBLE
        buttonPlay.isEnabled = true
        buttonPlay.visibility = View.VISIBLE
    }

    private fun configureRecorder() {
        val buttonRecord = findViewById<Button>(R.id.activityAudioRecorder_recordButton)
        // Reached only from onCreate with permissions held or after they are granted, so recording
        // becomes possible only from here.
        buttonRecord.isEnabled = true
        outputFile = getOutputMediaFile(13)
        if (outputFile != null) {
            // The parent folder is created when it is missing; when getOutputMediaFile gives no
            // file, the helper is given an empty path.
            if (!outputFile!!.parentFile.exists()) {
                outputFile!!.parentFile.mkdirs()
            }
        }
        AudioRecorderHelper.getInstance().init(maxFileSizeInBytes, if (outputFile != null) outputFile!!.absolutePath else "")
        // Set after init; every listener callback above depends on this registration.
        AudioRecorderHelper.getInstance().setAudioRecorderListener(this)

    }

    private fun handleErrorInRecording() {
        // Result 5 with an empty intent. The file reference is dropped and exitRecorder(true) is
        // called before finishing.
        setResult(5, Intent())
        outputFile = null
        AudioRecorderHelper.getInstance().exitRecorder(true)
        finish()
    }

    //Handles the result of the audio permission request
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_AUDIO_ASK_MULTIPLE_PERMISSIONS -> {
                // An empty grant array, as when the request is interrupted, counts as a denial.
                // Both outcomes release the orientation locked in requestPermission.
                val hasAllPermissions = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (hasAllPermissions) {
                    configureRecorder()
                } else {
                    Toast.makeText(this, getString(R.string.permissionRecordAudio_somePermissionsDenied), Toast.LENGTH_SHORT).show()
                    finish()
                }
                releaseOrientation()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        return
    }

    private fun requestPermission() {
        Log.d(TAG, "Requesting permission.")
        // Only on API 23 and up; on older versions nothing is requested here and configureRecorder
        // is not reached from this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionAlerts = ArrayList<String>()

            // Every missing permission goes into permissionsList. addPermission returns false when
            // the permission is missing and shouldShowRequestPermissionRationale is false, and
            // those permissions are named in the dialog message.
            if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO)) {
                permissionAlerts.add(getString(R.string.permission_recordAudio))
            }

            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionAlerts.add(getString(R.string.permission_write_External_Storage))
            }

            // When nothing is missing, no request is made. If any alert was collected, a YES/NO
            // dialog is shown and the request waits for onDialogButtonClicked; otherwise the
            // system request is made at once. Orientation is locked in both cases and released
            // after the outcome.
            if (permissionsList.size > 0) {
                if (permissionAlerts.size > 0) {
                    // Need Rationale
                    val title = getString(R.string.appName)
                    var message = getString(R.string.permission_message_prefix_audio)

                    // The first name follows the prefix after a space and later ones follow a
                    // comma, so alerts [A, B] give prefix + " A, B".
                    var index = 0
                    permissionAlerts.forEach {
                        message = if (index > 0) {
                            "$message, $it"
                        } else {
                            "$message ${permissionAlerts[0]}"
                        }
                        index++
                    }
                    //Lock Orientation
                    UiMCommon.fixOrientation(this)
                    DialogCustomAlert.showWithYesNo(supportFragmentManager, title, message, REQUEST_CODE_DIALOG_REC_AUDIO_PERM_RATIONALE, this)
                } else {
                    UiMCommon.fixOrientation(this)
                    val permissions = permissionsList.toTypedArray()
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_AUDIO_ASK_MULTIPLE_PERMISSIONS)
                }
            }
        }
        return
    }

    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        // Returns true when the permission is granted, or when it is missing and a rationale
        // should be shown; it returns false only when the permission is missing with no rationale.
        if (!BlMCommon.isPermissionGranted(this@ActivityRecordAudio, permission)) {
            permissionsList.add(permission)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this@ActivityRecordAudio, permission)) {
                return false
            }
        }
        return true
    }
    private fun hasRequiredPermissions(): Boolean {
        // Both permissions are needed; either one missing sends onCreate to requestPermission.
        return (BlMCommon.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO) &&
                BlMCommon.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    private fun hasMicrophone(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
    }

    private fun sendCancelResult() {
        // Result code 4 with an empty intent is returned on cancel.
        setResult(4, Intent())
    }

    private fun clearRecorder() {
        // Drops the file, exits the helper with true and marks the back press so onPause releases
        // the notification, then releases the helper singleton.
        outputFile = null
        AudioRecorderHelper.getInstance().exitRecorder(true)
        backButtonPressed = true
        AudioRecorderHelper.releaseInstance()
    }

    private fun initializeNotificationService() {
        val intent = Intent(this, NotificationService::class.java)
        // The service is started as well as bound with BIND_AUTO_CREATE. onServiceConnected fills
        // notificationService later, so it stays null until then.
        startService(intent)
        isServiceBound = bindService(intent, this, Context.BIND_AUTO_CREATE) || isServiceBound
    }

    private fun registerServiceBroadcast() {
        if (null == notificationBroadcastReceiver) {
            // One receiver instance serves all three actions, each registered with its own filter
            // and not exported. unregisterServiceBroadcast removes it with one call and nulls it,
            // so a new instance is made on the next pause.
            notificationBroadcastReceiver = NotificationBroadcastReceiver(this)
        }

        ContextCompat.registerReceiver(this, notificationBroadcastReceiver, IntentFilter("com.libs.media.gallery.intent.action.ACTION_RECORDING_PAUSE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, notificationBroadcastReceiver, IntentFilter("com.libs.media.gallery.intent.action.ACTION_RECORDING_START"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, notificationBroadcastReceiver, IntentFilter("com.libs.media.gallery.intent.action.ACTION_RECORDING_STOP"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterServiceBroadcast() {
        if (null != notificationBroadcastReceiver) {
            unregisterReceiver(notificationBroadcastReceiver)
            notificationBroadcastReceiver = null
        }
    }

    /**
     * Unbinding only happens once bindService has succeeded. The receivers are dropped either
     * way.
     */
    private fun releaseNotificationService() {
        if (isServiceBound) {
            unbindService(this)
            isServiceBound = false
        }
        notificationService = null
        unregisterServiceBroadcast()
    }

    //Notification interaction via service connection.
    override fun onServiceDisconnected(name: ComponentName?) {
        Log.d(TAG, "[ActivityRecordAudio:onServiceDisconnected] Name: ${name?.className}")
        // The connection was lost; later notification calls become no-ops through the null-safe
        // calls.
        notificationService = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Log.d(TAG, "[ActivityNoteAdd:onServiceConnected] Name: ${name?.className}")
        // The binder is cast to the service's own binder type to reach the service instance; a
        // binder of any other type would throw ClassCastException.
        notificationService = (service as NotificationService.BinderNotificationService).notificationService
        if (null != notificationService) {
            Log.d(TAG, "[ActivityNoteAdd:onServiceConnected] Notification Service started.")
        }
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        when (requestCode) {
            // YES on the rationale dialog asks the system for the collected permissions, and the
            // answer arrives in onRequestPermissionsResult. NO shows a toast, releases the
            // orientation and finishes. Any other label is ignored.
            REQUEST_CODE_DIALOG_REC_AUDIO_PERM_RATIONALE -> {
                if ("YES" == buttonWhich) {
                    val activity: Activity = context as Activity
                    ActivityCompat.requestPermissions(activity, permissionsList.toTypedArray(), REQUEST_CODE_AUDIO_ASK_MULTIPLE_PERMISSIONS)
                } else if ("NO" == buttonWhich) {
                    Toast.makeText(this, getString(R.string.permissionRecordAudio_somePermissionsDenied), Toast.LENGTH_SHORT).show()
                    releaseOrientation()
                    finish()
                }
            }
            REQUEST_CODE_DIALOG_REC_CANCEL_WARNING, REQUEST_CODE_DIALOG_REC_UNSAVED_WARNING -> {
                if ("YES" == buttonWhich) {
                    // Stops through the button's listener, then sets 7 so the re-entered
                    // onBackPressed takes its exit branch instead of showing a dialog again.
                    buttonStop.performClick()
                    recorderStatus = 7
                    onBackPressed()
                }
            }
        }
    }

    companion object {
        private val TAG = ActivityRecordAudio::class.java.simpleName
        /**
         * These codes must stay distinct: 135 routes permission results, and 136 to 138 route
         * dialog clicks in onDialogButtonClicked.
         */
        private const val REQUEST_CODE_AUDIO_ASK_MULTIPLE_PERMISSIONS = 135
        private const val REQUEST_CODE_DIALOG_REC_AUDIO_PERM_RATIONALE = 136
        private const val REQUEST_CODE_DIALOG_REC_CANCEL_WARNING = 137
        private const val REQUEST_CODE_DIALOG_REC_UNSAVED_WARNING = 138
    }
}
