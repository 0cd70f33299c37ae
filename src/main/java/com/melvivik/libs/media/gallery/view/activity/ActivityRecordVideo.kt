/*
 * Hosts video capture. On creation it checks the camera, audio and storage permissions, configures
 * the shared VideoRecorderHelper singleton with the size limit from the intent, and places
 * FragmentRecordVideo in the container. The fragment reports back through the listener methods to
 * lock or unlock orientation, toggle the Done button, ask for permissions or signal errors. The
 * done, back-cancel and error exits each set a result code, exit the recorder, release the
 * singleton and release orientation before the activity finishes.
 */
package com.melvivik.libs.media.gallery.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.tool.recorder.video.VideoRecorderHelper
import com.melvivik.libs.media.gallery.util.bl.BlMCommon
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.dialog.DialogCustomAlert
import com.melvivik.libs.media.gallery.view.fragment.FragmentRecordVideo

/**
 * Activity to Record Video
 *
 *
 */
class ActivityRecordVideo : ActivityCaptureBase(), DialogCustomAlert.FragmentDialogCustomListener, FragmentRecordVideo.FragmentRecordVideoListener {

    companion object {
        private val TAG = ActivityRecordVideo::class.java.simpleName

        /**
         * Request code for the system permission dialog; onRequestPermissionsResult handles this
         * code itself and passes any other code to the superclass.
         */
        private const val REQUEST_CODE_VIDEO_ASK_MULTIPLE_PERMISSIONS = 137

        /**
         * Identifies the rationale dialog; onDialogButtonClicked answers YES by requesting the
         * permissions and NO by finishing.
         */
        private const val REQUEST_CODE_DIALOG_REC_VIDEO_PERM_RATIONALE = 138

        /**
         * Both warning codes get the same YES handling in onDialogButtonClicked.
         */
        private const val REQUEST_CODE_DIALOG_REC_CANCEL_WARNING = 139

        private const val REQUEST_CODE_DIALOG_REC_UNSAVED_WARNING = 140
    }

    /** Done Button */
    private lateinit var buttonDone: ImageButton

    /**
     * Size limit read from the launching intent's maxFileSizeInBytes extra; it stays 0 when the
     * extra or the extras are absent, and configureRecorder passes it to the recorder.
     */
    private var maxFileSizeInBytes: Long = 0

    /**
     * Missing permissions, filled by addPermission during requestPermission and later passed to
     * the system request, including from the rationale dialog callback.
     */
    private val permissionsList = ArrayList<String>()

    /**
     * Called by the recording fragment; runOnUiThread makes sure the orientation is locked or
     * restored on the main thread, whichever thread calls it.
     */
    override fun requestOrientation(isRequestToFix: Boolean) {
        runOnUiThread {
            if (isRequestToFix) {
                UiMCommon.fixOrientation(this)
            } else {
                UiMCommon.resetOrientation(this)
            }
        }
    }

    /**
     * Posted to the main thread because it touches a view; the button stays disabled from initUI
     * until the fragment enables it.
     */
    override fun updateDoneButton(isEnabled: Boolean) {
        runOnUiThread { buttonDone.isEnabled = isEnabled }
    }

    /**
     * Shows a short message, then ends the activity through handleErrorInRecording with result
     * code 5.
     */
    override fun onRecorderError() {
        Toast.makeText(this, getString(R.string.error_in_recording), Toast.LENGTH_SHORT).show()
        handleErrorInRecording()
    }

    override fun onVideoPermissionRequested() {
        requestPermission()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_record_video)

        val extras = intent.extras

        if (extras != null) {
            maxFileSizeInBytes = extras.getLong("maxFileSizeInBytes", 0)
        }

        // 11 = video media type
        this.mediaType = 11

        initUI()

        // With all three permissions granted, the recorder is configured before the fragment is
        // added; otherwise both steps wait for onRequestPermissionsResult.
        if (hasRequiredPermissions()) {
            configureRecorder()

            // On recreation the FragmentManager restores the existing fragment, so a new one is
            // added only on first creation.
            if (savedInstanceState == null) {
                loadFragmentRecordVideo()
            }
        } else {
            requestPermission()
        }
    }

    override fun onBackPressed() {

        val recStatus = VideoRecorderHelper.getInstance().recorderStatus

        // Statuses 1 and 2 ask to confirm cancelling, 3 to 6 warn about an unsaved recording, and
        // any other status leaves at once; for example, status 4 shows the unsaved warning and the
        // activity stays open until YES.
        if (1 == recStatus || 2 == recStatus) {

            val alertTitle = getString(R.string.appName)
            val alertMessage = getString(R.string.dialogCustomAlert_cancelVideoRecordingWarningMessage)

            DialogCustomAlert.showWithYesNo(this.supportFragmentManager, alertTitle, alertMessage, REQUEST_CODE_DIALOG_REC_CANCEL_WARNING, this)

        } else if (4 == recStatus
                || 5 == recStatus
                || 6 == recStatus
                || 3 == recStatus
        ) {

            val alertTitle = getString(R.string.appName)
            val alertMessage = getString(R.string.dialogCustomAlert_unsavedVideoRecordingWarningMessage)

            DialogCustomAlert.showWithYesNo(this.supportFragmentManager, alertTitle, alertMessage, REQUEST_CODE_DIALOG_REC_UNSAVED_WARNING, this)

        } else {
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives code 4.
            sendCancelResult()
            VideoRecorderHelper.getInstance().exitRecorder(true)
            VideoRecorderHelper.releaseInstance()
            releaseOrientation()

            super.onBackPressed()
        }

    }

    private fun initUI() {

        buttonDone = findViewById(R.id.activityVideoRecorder_doneButton)
        // Disabled until the fragment calls updateDoneButton(true).
        buttonDone.isEnabled = false
        buttonDone.visibility = View.VISIBLE
        buttonDone.setOnClickListener { handleDoneButton() }

        val backImageView = findViewById<ImageView>(R.id.activityVideoRecorder_backImageView)
        // The on-screen back arrow goes through the same status checks as the system back key.
        backImageView.setOnClickListener { onBackPressed() }
    }

    private fun handleDoneButton() {

        Log.d(TAG, "[ActivityRecordVideo:handleDoneButton]")

        try {

            // Result code 3 carries the file path, its URI and mediaType, after a gallery rescan
            // is requested for the file URI.
            val videoFile = VideoRecorderHelper.getInstance().videoFile
            val fileUri = getOutputMediaFileUri(videoFile)

            UiMCommon.broadcastToReScanGallery(this, fileUri)

            val intent = Intent()
            intent.putExtra("path", videoFile?.absolutePath)
            intent.putExtra("fileUri", fileUri)
            intent.putExtra("mediaType", mediaType)

            setResult(3, intent)

            VideoRecorderHelper.getInstance().exitRecorder(false)
            VideoRecorderHelper.releaseInstance()
            releaseOrientation()

        } catch (exception: Exception) {
            // Any failure while reading the file or building the result switches to result code 5;
            // finish is then reached on both paths.
            Log.e(TAG, "Error in Video Recording:" + exception.message)
            handleErrorInRecording()
        }

        finish()
    }

    private fun sendCancelResult() {
        val resultData = Intent()
        setResult(4, resultData)

    }

    /**
     * Shared by onRecorderError and the Done failure path: it sets result code 5, exits the
     * recorder with true, releases the singleton and the orientation, then finishes.
     */
    private fun handleErrorInRecording() {

        val resultData = Intent()
        setResult(5, resultData)
        VideoRecorderHelper.getInstance().exitRecorder(true)
        VideoRecorderHelper.releaseInstance()
        releaseOrientation()
        finish()
    }


    private fun configureRecorder() {

        // Skips setup when the singleton is already initialized, as when the activity is recreated
        // while the singleton lives on, so an existing recording target is kept.
        if (!VideoRecorderHelper.getInstance().isInitialized) {

            //Retrieve directory location and file name
            var selectedFolderPath: String? = ""

            val outputFile = getOutputMediaFile(mediaType)
            if (outputFile != null) {

                // Missing parent folders are created so the recorder can write to the path.
                if (!outputFile.parentFile.exists()) {
                    outputFile.parentFile.mkdirs()
                }

                selectedFolderPath = outputFile.absolutePath
            }

            // The full file path, not only the folder, is passed along with the size limit.
            VideoRecorderHelper.getInstance().init(maxFileSizeInBytes, selectedFolderPath!!)
        }
    }

    private fun loadFragmentRecordVideo() {

        // Using replace rather than add keeps a single fragment in the container, tagged
        // FragmentRecordVideo.TAG.
        val fragmentExisting = FragmentRecordVideo.newInstance()

        this.supportFragmentManager.beginTransaction()
            .replace(R.id.activityVideoRecorder_containerFrameLayout, fragmentExisting, FragmentRecordVideo.TAG)
            .commit()
    }

    /*
    * Dialog Custom Handling
    * */
    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_DIALOG_REC_VIDEO_PERM_RATIONALE -> {
                if (buttonWhich == "YES") {
                    // Reuses the permissionsList built by requestPermission; the answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions((context as Activity), permissionsList.toTypedArray(), REQUEST_CODE_VIDEO_ASK_MULTIPLE_PERMISSIONS)
                }
                if (buttonWhich == "NO") {
                    Toast.makeText(this, getString(R.string.permissionRecordVideo_somePermissionsDenied), Toast.LENGTH_SHORT).show()
                    // Releases the orientation that requestPermission fixed before leaving.
                    releaseOrientation()
                    finish()
                }
            }
            REQUEST_CODE_DIALOG_REC_CANCEL_WARNING, REQUEST_CODE_DIALOG_REC_UNSAVED_WARNING -> {
                if (buttonWhich == "YES") {
                    // YES on either warning exits the recorder and runs onBackPressed again, which
                    // picks its branch from the status the helper reports after the exit.
                    VideoRecorderHelper.getInstance().exitRecorder(true)
                    onBackPressed()
                }
            }
        }
    }

    private fun hasRequiredPermissions(): Boolean {
        // All three permissions must already be granted; any missing one sends onCreate to
        // requestPermission.
        return BlMCommon.isPermissionGranted(this, Manifest.permission.CAMERA) && BlMCommon.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO) && BlMCommon.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            REQUEST_CODE_VIDEO_ASK_MULTIPLE_PERMISSIONS -> {

                var isAllPermissionsGranted = false

                // An empty grantResults array counts as a denial; otherwise every entry must be
                // PERMISSION_GRANTED, so one denial among the three fails the whole request.
                if (grantResults.isNotEmpty()) {
                    isAllPermissionsGranted = true
                    for (grantResult in grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) isAllPermissionsGranted = false
                    }
                }

                if (isAllPermissionsGranted) {
                    configureRecorder()

                    // The fragment is added 250 ms later through a Handler on the current thread's
                    // looper.
                    Handler().postDelayed({
                        loadFragmentRecordVideo()
                    }, 250)
                } else {
                    Toast.makeText(this, getString(R.string.permissionRecordVideo_somePermissionsDenied), Toast.LENGTH_SHORT).show()
                    finish()
                }

                // Runs on both branches to undo the fixOrientation from requestPermission.
                releaseOrientation()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    private fun requestPermission() {

        Log.d(TAG, "Requesting permission.")

        // Runtime permission requests exist only from API level M; on older levels this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val permissionsNeeded = ArrayList<String>()


            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add(getString(R.string.permission_camera))

            if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
                permissionsNeeded.add(getString(R.string.permission_recordAudio))

            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add(getString(R.string.permission_write_External_Storage))

            // Nothing is requested when every permission is already granted.
            if (permissionsList.size > 0) {
                // The dialog path is taken when at least one missing permission made addPermission
                // return false; otherwise the system request is made directly.
                if (permissionsNeeded.size > 0) {

                    val alertTitle = getString(R.string.appName)
                    // Need Rationale
                    var message = getString(R.string.permission_message_prefix_video)

                    // Joins the labels after the prefix, the first with a space and later ones
                    // with a comma; two labels A and B give the prefix followed by " A, B".
                    for (i in permissionsNeeded.indices) {
                        if (i > 0) {
                            message += ", " + permissionsNeeded[i]
                        } else {
                            message += " " + permissionsNeeded[0]
                        }
                    }

                    // Orientation stays locked while the dialog or request is shown and is
                    // released in the dialog or result callbacks.
                    UiMCommon.fixOrientation(this)
                    DialogCustomAlert.showWithYesNo(this.supportFragmentManager, alertTitle, message, REQUEST_CODE_DIALOG_REC_VIDEO_PERM_RATIONALE, this)
                } else {
                    UiMCommon.fixOrientation(this)
                    ActivityCompat.requestPermissions(this, permissionsList.toTypedArray(), REQUEST_CODE_VIDEO_ASK_MULTIPLE_PERMISSIONS)
                }
            }
        }
    }

    /**
     * Appends the permission when it is not granted and returns
     * shouldShowRequestPermissionRationale for it; returns true when it is already granted, so
     * false means it is missing and no rationale was reported.
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        if (!BlMCommon.isPermissionGranted(this, permission)) {
            permissionsList.add(permission)
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }

        return true
    }

}
