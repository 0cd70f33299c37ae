package com.melvivik.libs.media.gallery.view.activity

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class ActivityCaptureBase : AppCompatActivity() {
    /**
     * Image is the default when neither the extras nor the saved state give a type.
     */
    protected var mediaType: Int = MEDIA_TYPE_IMAGE
    protected lateinit var context: Context
    protected lateinit var mediaFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        val bundle = intent.extras
        if (bundle != null) {
            mediaType = bundle.getInt(KEY_MEDIA_TYPE, MEDIA_TYPE_IMAGE)
        }

        // Saved state takes precedence over the launching intent's extras.
        if (savedInstanceState != null) {
            mediaType = savedInstanceState.getInt(KEY_MEDIA_TYPE, MEDIA_TYPE_IMAGE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_MEDIA_TYPE, mediaType)
        super.onSaveInstanceState(outState)
    }


    protected fun getOutputMediaFileUri(type: Int): Uri {
        return getOutputMediaFileUri(getOutputMediaFile(type))
    }

    /**
     * Receive a File parameter and return a Uri with the access to specified file.
     * This method handle dealing with Uri by android version difference.
     *
     * @param file File from which Uri will be generated.
     * @return The Uri of the given File.
     */
    protected fun getOutputMediaFileUri(file: File?): Uri {
        val mediaUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && file != null) {
            // getUriForFile gives the content:// aware URI that FileProvider responds to.
            FileProvider.getUriForFile(this, this.context.packageName + ".provider", file)
        } else {
            Uri.fromFile(file)
        }
        return mediaUri
    }

    /**
     * Create a File for saving an image or video
     */
    protected fun getOutputMediaFile(type: Int): File? {

        // To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before doing this.

        val mediaStorageDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

        // This location works best if you want the created images to be shared between applications and persist after your app has been uninstalled.
        var mediaStorageDirectory = File(mediaStorageDir.absolutePath)
        // Audio goes to "Voice Recorder" under the external storage root. Images and video go to
        // DCIM.
        if (type == MEDIA_TYPE_AUDIO) {
            val externalStorageDir = Environment.getExternalStorageDirectory()
            mediaStorageDirectory = File(externalStorageDir, "Voice Recorder")
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat(timeStampFormat, Locale.US).format(Date().time)
        val file: File
        when (type) {
            MEDIA_TYPE_IMAGE -> {
                file = File(mediaStorageDirectory.path + File.separator +
                        "IMG_" + timeStamp + ".jpg")
            }
            MEDIA_TYPE_VIDEO -> {
                file = File(mediaStorageDirectory.path + File.separator +
                        "VID_" + timeStamp + ".mp4")
            }
            MEDIA_TYPE_AUDIO -> {
                file = File(mediaStorageDirectory.path + File.separator +
                        "AUDIO_" + timeStamp + ".m4a")
            }
            else -> {
                // An unknown type returns null and leaves mediaFile unchanged.
                return null
            }
        }

        // Also stored in mediaFile so that the subclass can check for it after capture and save it
        // across recreation.
        mediaFile = file
        return mediaFile
    }

    protected fun releaseOrientation () {
        // Runs 250 ms later on the looper of the thread that calls this.
        Handler().postDelayed({ UiMCommon.resetOrientation(this@ActivityCaptureBase) },
                250)
    }

    companion object {
        private val TAG = ActivityCaptureBase::class.java.simpleName

        const val MEDIA_TYPE_VIDEO = 11
        const val MEDIA_TYPE_IMAGE = 12
        const val MEDIA_TYPE_AUDIO = 13

        const val KEY_RESULT_MEDIA_TYPE = "mediaType"
        const val KEY_RESULT_FILE_PATH = "path"
        const val KEY_RESULT_FILE_URI = "fileUri"

        const val MEDIA_STATUS_SUCCESS = 3
        const val MEDIA_STATUS_CANCEL = 4
        const val MEDIA_STATUS_ERROR = 5

        /**
         * Unique identifier for the Media Type.
         *
         *  - MEDIA_TYPE_IMAGE = 12
         *  - MEDIA_TYPE_VIDEO = 11
         *  - MEDIA_TYPE_AUDIO = 13
         * */
        const val KEY_MEDIA_TYPE = "mediaType"
        const val KEY_MAX_FILE_SIZE_IN_MB = "maxFileSizeInMB"
        const val KEY_MAX_FILE_SIZE_IN_BYTES = "maxFileSizeInBytes"

        private const val timeStampFormat = "yyyyMMdd_HHmmss"
    }
}
