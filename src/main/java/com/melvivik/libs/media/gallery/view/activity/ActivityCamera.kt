/*
 * Captures a photo or video through the device's camera app and returns the outcome to the
 * activity that started it. onCreate reads the size limit and URI mode from the intent, with the
 * media type read by the base class. On a fresh start it either launches the capture intent at
 * once or first asks for runtime permissions, sometimes after a yes/no rationale dialog whose
 * answer arrives in onDialogButtonClicked. With a generated URI, the base class creates a
 * timestamped file and stores it in mediaFile, which onActivityResult checks after capture;
 * otherwise the camera app's returned URI is resolved to a path through the content resolver.
 * mediaUri, mediaFile and shouldGenerateUri are saved so a result arriving after recreation can
 * still be handled.
 */
package com.melvivik.libs.media.gallery.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.util.bl.BlMCommon
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.dialog.DialogCustomAlert
import com.melvivik.libs.media.gallery.view.dialog.DialogCustomAlert.FragmentDialogCustomListener
import java.io.File
import java.util.ArrayList

class ActivityCamera : ActivityCaptureBase(), FragmentDialogCustomListener {


    /**
     * Permissions still missing, filled by addPermission during requestPermission and reused when
     * the rationale dialog's YES button triggers the actual request.
     */
    private val permissionsList = ArrayList<String>()

    private var mediaUri: Uri? = null
    private var shouldGenerateUri = true
    /**
     * Zero means no limit; the limit is only applied to video capture and only when positive.
     */
    private var maxFileSizeInMB: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val bundle = intent.extras
        if (bundle != null) {
            maxFileSizeInMB = bundle.getInt(KEY_MAX_FILE_SIZE_IN_MB, 0)
            shouldGenerateUri = bundle.getBoolean(KEY_SHOULD_GENERATE_URI, true)
            // Image capture always writes to a generated file, whatever the caller passed in the
            // extra.
            if (mediaType == MEDIA_TYPE_IMAGE) shouldGenerateUri = true
        }


        // On recreation the camera app may still be running and will deliver its result here, so
        // the capture is not launched again; the saved values override those just read from the
        // intent.
        if (savedInstanceState != null) {
            shouldGenerateUri = savedInstanceState.getBoolean(KEY_SHOULD_GENERATE_URI)
            mediaUri = savedInstanceState.getParcelable(KEY_MEDIA_STORAGE)

            if (shouldGenerateUri) {
                if (savedInstanceState.containsKey(KEY_MEDIA_File)) {
                    // Restores the file created by getOutputMediaFile so onActivityResult can
                    // check whether the camera wrote to it.
                    mediaFile = savedInstanceState.getSerializable(KEY_MEDIA_File) as File
                }
            }

        } else if (hasRequiredPermissions()) {
            launchCamera(mediaType)
        } else {
            requestPermission()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // mediaFile is lateinit and stays unset until a URI is generated, for example while the
        // permission dialog is still open, so reading it can throw here.
        if (shouldGenerateUri) {
            try {
                outState.putSerializable(KEY_MEDIA_File, mediaFile)
            } catch (npe: UninitializedPropertyAccessException) {
                Log.d(TAG, "File not initialized.")
            } catch (e: Exception) {
                Log.d(TAG, "Exception occurred.")
            }
        }

        outState.putParcelable(KEY_MEDIA_STORAGE, mediaUri)
        outState.putBoolean(KEY_SHOULD_GENERATE_URI, shouldGenerateUri)
        super.onSaveInstanceState(outState)

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mediaUri = savedInstanceState.getParcelable(KEY_MEDIA_STORAGE)
    }

    private fun launchCamera(type: Int) {

        if (shouldGenerateUri) {
            // getOutputMediaFileUri also assigns mediaFile as a side effect, and onActivityResult
            // later reads that field.
            mediaUri = getOutputMediaFileUri(type)
            if (mediaUri == null) {
                sendResultToCallingActivity(MEDIA_STATUS_ERROR, type, null, null)
                return
            }
        }

        if (type == MEDIA_TYPE_VIDEO) {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // The value 1 asks the camera app for high quality, per MediaStore's convention for
            // this extra.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

            if (maxFileSizeInMB > 0) {
                // Example: 10 MB gives 10 * 1024 * 1024 = 10485760 bytes. The product is computed
                // as a Long, so any positive Int value fits.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxFileSizeInMB.toLong() * 1024 * 1024)
            }

            // Without EXTRA_OUTPUT the camera app chooses where to save and is expected to return
            // the location in the result intent's data.
            if (shouldGenerateUri) intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE)

        } else if (type == MEDIA_TYPE_IMAGE) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (shouldGenerateUri) intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Result of the image or video capture
        var status = MEDIA_STATUS_ERROR
        var uri: Uri? = null
        var filePath: String? = null

        // Status stays MEDIA_STATUS_ERROR when the result is OK but the file does not exist or no
        // URI came back.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE ||
                requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                if (shouldGenerateUri) {
                    if (mediaFile.exists()) {
                        // The returned URI is a file URI built from mediaFile, even when a
                        // FileProvider URI was handed to the camera app.
                        uri = Uri.fromFile(mediaFile)
                        UiMCommon.broadcastToReScanGallery(this, uri)
                        filePath = uri.path
                        status = MEDIA_STATUS_SUCCESS
                    }
                } else if (data != null) {
                    // Without a generated file, the only source of the location is the URI the
                    // camera app returns in its result intent.
                    uri = data.data
                    if (uri != null) {
                        UiMCommon.broadcastToReScanGallery(this, uri)
                        filePath = getRealPathFromUri(uri)
                        status = MEDIA_STATUS_SUCCESS
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                status = MEDIA_STATUS_CANCEL
            }
        } else {
            // Not a capture request
            status = -100
        }

        // Every capture result, including errors and cancels, is forwarded together with the
        // requested media type, and the activity then finishes.
        sendResultToCallingActivity(status, mediaType, filePath, uri)
    }


    /**
     * Returns null when the query or any step fails: a null cursor fails the non-null assertion, a
     * missing DATA column throws, and an empty cursor makes getString throw; each exception is
     * logged and swallowed. The cursor is closed in finally, also after a successful return.
     */
    private fun getRealPathFromUri(contentUri: Uri): String? {
        var cursor: Cursor? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(contentUri, projection, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } catch (e: Exception) {
            Log.d(TAG, "[getRealPathFromUri]Exception Occurred:" + e.message)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Send the value when [ActivityCamera] should be closed.
     *
     * @param resultCode The integer constant appropriate for the result.
     * @param mediaType  The @param mediaType constant passed with the Intent.
     * @param filePath   The path of captured media file in case of success.
     * @param uri        The URI of captured media file.
     */
    private fun sendResultToCallingActivity(resultCode: Int, mediaType: Int, filePath: String?, uri: Uri?) {
        val result = Intent()
        result.putExtra(KEY_RESULT_FILE_PATH, filePath)
        result.putExtra(KEY_RESULT_FILE_URI, uri)
        result.putExtra(KEY_RESULT_MEDIA_TYPE, mediaType)
        // The MEDIA_STATUS_* value itself is passed as the activity result code, so the caller
        // reads 3, 4 or 5 instead of RESULT_OK or RESULT_CANCELED.
        setResult(resultCode, result)
        finish()
    }


    override fun onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED with no data.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {

            var allPermsGranted = false
            // An empty grantResults array, which is what an interrupted request gives, counts as
            // denied. For example, [GRANTED, DENIED] sets the flag back to false, so a toast is
            // shown and the activity finishes.
            if (grantResults.isNotEmpty()) {
                allPermsGranted = true

                for (perm in grantResults) {
                    if (perm != PackageManager.PERMISSION_GRANTED) allPermsGranted = false
                }
            }

            if (allPermsGranted) {
                launchCamera(mediaType)
            } else {
                Toast.makeText(this, getString(R.string.permissionCaptureImage_somePermissionsDenied),
                        Toast.LENGTH_SHORT).show()

                finish()
            }

            // Undoes the orientation lock set by requestPermission, whichever way the request
            // ended.
            releaseOrientation()

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Check and set the required permissions
     *
     * @param permissionsList List that collects the permissions not yet granted
     * @param permission      Android permission
     * @return false: if permission not granted and no rationale should be shown
     * true: otherwise
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {

        // Returns false only when the permission is missing and the system says no rationale
        // should be shown; a missing permission is added to the list in either case.
        if (!BlMCommon.isPermissionGranted(this, permission)) {

            permissionsList.add(permission)

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false
            }
        }

        return true
    }


    private fun requestPermission() {

        Log.d(TAG, "Requesting permission.")

        // Runtime permission requests exist only from Android M onward; below that the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val permissionsNeededRationale = ArrayList<String>()

            if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
                permissionsNeededRationale.add(getString(R.string.permission_camera))
            }
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeededRationale.add(getString(R.string.permission_write_External_Storage))
            }


            // If nothing is missing, no request is made and the activity stays open without
            // launching the camera.
            if (permissionsList.size > 0) {
                if (permissionsNeededRationale.size > 0) {

                    // Need Rationale
                    val appName = getString(R.string.appName)
                    var permsRationale = getString(R.string.permission_message_prefix)
                    var i = 0
                    for (p in permissionsNeededRationale) {
                        // Builds the prefix, a space and the first label, then appends ", " and
                        // each later label; for example, labels A and B give "<prefix> A, B".
                        permsRationale = if (i > 0) {
                            "$permsRationale, $p"
                        } else {
                            permsRationale + " " + permissionsNeededRationale[0]
                        }
                        i++
                    }

                    // Orientation is locked while the dialog or system prompt is showing and
                    // released later in onRequestPermissionsResult or on NO.
                    UiMCommon.fixOrientation(this)
                    DialogCustomAlert.showWithYesNo(
                            supportFragmentManager, appName, permsRationale, REQUEST_CODE_DIALOG_CAMERA_PERM_RATIONALE, this)

                } else {
                    // No need to show rationale
                    UiMCommon.fixOrientation(this)
                    val permArray: Array<String> = permissionsList.toTypedArray()
                    ActivityCompat.requestPermissions(this, permArray, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
                }
            }
        }
    }

    /**
     * Check if all required permission are granted
     *
     * @return true: if all permissions granted.
     */
    private fun hasRequiredPermissions(): Boolean {

        return BlMCommon.isPermissionGranted(this, Manifest.permission.CAMERA) &&
                BlMCommon.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    /**
     * When user make a selection for the shown dialog.
     * A dialog is shown, only in case if required permissions are not granted. The response is handled for same in this method.
     *
     * @param requestCode Request code to identify which dialog button is tapped by user.
     * @param buttonWhich Button Name That indicates User's selection.
     */
    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {

        if (requestCode == REQUEST_CODE_DIALOG_CAMERA_PERM_RATIONALE) {

            if (buttonWhich == "YES") {
                val permArray: Array<String> = permissionsList.toTypedArray()
                // context was set to this activity by the base class's onCreate, so the cast
                // holds; the answer arrives in onRequestPermissionsResult with code 124.
                ActivityCompat.requestPermissions(context as Activity, permArray, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)

            } else if (buttonWhich == "NO") {

                Toast.makeText(this, getString(R.string.permissionCaptureImage_somePermissionsDenied),
                        Toast.LENGTH_SHORT).show()

                releaseOrientation()
                // Finishes without calling setResult, so the caller sees RESULT_CANCELED. Button
                // strings other than YES and NO are ignored and leave the dialog's outcome
                // unhandled.
                finish()
            }
        }
    }

    companion object {

        /**
         * Boolean value. true: if ActivityCamera should generate the URI and there by the file, false: save to default location. Default: 'true'
         * Note: This may or may not generate the file. Calling activity should explicitly verify the file existence.
         */
        const val KEY_SHOULD_GENERATE_URI = "shouldGenerateURI"

        /**
         * Use this code to start [ActivityCamera] for result.
         */
        const val ACTIVITY_CAMERA_REQUEST_CODE = 6

        private val TAG = ActivityCamera::class.java.simpleName

        /**
         * These two codes are how onActivityResult tells a capture result from any other result.
         */
        private const val CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200
        private const val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100

        const val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
        private const val REQUEST_CODE_DIALOG_CAMERA_PERM_RATIONALE = 125

        /**
         * Bundle key for mediaUri, which is both saved and restored across recreation.
         */
        private const val KEY_MEDIA_STORAGE = "key_media_url_storage"
        private const val KEY_MEDIA_File = "key_media_file"
    }
}
