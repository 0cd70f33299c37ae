package com.melvivik.libs.media.gallery.util.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.melvivik.libs.media.gallery.view.activity.ActivityCamera
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordAudio
import com.melvivik.libs.media.gallery.view.activity.ActivityRecordVideo
import com.melvivik.libs.media.gallery.view.activity.ActivityViewImage

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.log10
import kotlin.math.pow

/**
 * Common class containing various methods
 */

object UiMCommon {

        private val TAG = UiMCommon::class.java.simpleName

        const val DEFAULT_GRID_ITEM_WIDTH = 172
        const val DEFAULT_GRID_ITEM_HEIGHT = 172
        /**
         * 10 MB, i.e. 10,485,760 bytes.
         */
        const val DEFAULT_MAX_FILE_SIZE: Long = 10 * 1024 * 1024

        val MEDIA_STORE_IMAGE_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val MEDIA_STORE_AUDIO_URI: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val MEDIA_STORE_VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        /**
         * Newest items first.
         */
        const val MEDIA_STORE_IMAGE_ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC"
        const val MEDIA_STORE_AUDIO_ORDER_BY = MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC"
        const val MEDIA_STORE_VIDEO_ORDER_BY = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC"

        /**
         * Cursor column indices follow the order of this projection.
         */
        val MEDIA_STORE_IMAGE_COLUMNS =
            arrayOf(MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            )

        val MEDIA_STORE_AUDIO_COLUMNS =
            arrayOf(MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DATE_ADDED,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ALBUM_KEY
            )

        val MEDIA_STORE_VIDEO_COLUMNS =
            arrayOf(MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATA
            )

        /**
         * Converts DP units to PX units
         * @param dp dp value according to screen density
         * @param resources Resources
         *
         * @return Int
         */
        fun dpToPx(dp: Int, resources: Resources): Int {

            // Rounds to the nearest pixel; e.g. 172 dp at density 2.0 gives 344 px.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics))
        }

        /**
         * Converts byte to MB,GB,KB....
         * @param size Long
         *
         * @return String calculated size with size type
         */
        fun readableFileSize(size: Long): String {
            // Zero and negative sizes return "0" without a unit; log10 of 0 would not give a
            // usable group index.
            if (size <= 0)
                return "0"
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            // Index of the 1024 power; e.g. 1,500,000 bytes gives 2, so it prints as "1.4 MB". The
            // pattern keeps at most one decimal and groups thousands in the default locale.
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        }

        /**
         * Used to get the formatted date of the given time, or of the current time if none is given
         * @param dateTaken Last modification time
         *
         * @return String date_time string
         */
        fun getDate(dateTaken: String): String {
            // The calendar starts at the current time and keeps it when dateTaken is empty;
            // otherwise dateTaken must be epoch milliseconds, as a non-numeric string throws
            // NumberFormatException.
            val cal = Calendar.getInstance()

            if (!dateTaken.equals(""))
                cal.timeInMillis = java.lang.Long.parseLong(dateTaken)
            else
                cal.timeInMillis

            // Locale.US keeps the month abbreviation in English whatever the device language.
            val format = SimpleDateFormat(DATE_FORMAT, Locale.US)
            return format.format(cal.time)
        }

        /**
         * Use to get downscales image from current image
         * @param imagePath String image file path
         *
         * @return Bitmap scaled image
         */
        fun getScaledImage(imagePath: String): Bitmap? {

            // The first pass reads only the dimensions; if the file can't be decoded they come
            // back as -1, inSampleSize stays 1 and the second decode returns null.
            val options = BitmapFactory.Options()
            //Only decodes jpg dimensions (doesn't decode the image itself)
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, options)

            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > DEFAULT_GRID_ITEM_HEIGHT || width > DEFAULT_GRID_ITEM_WIDTH) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize > DEFAULT_GRID_ITEM_HEIGHT && halfWidth / inSampleSize > DEFAULT_GRID_ITEM_WIDTH) {
                    inSampleSize *= 2
                }
            }

            options.inSampleSize = inSampleSize

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false

            return BitmapFactory.decodeFile(imagePath, options)
        }

        /**
         * Used to open Custom ViewImage Activity
         * @param viewTitle String title of view
         */
        fun openActivityViewImage(context: Context, url: String, viewTitle: String) {
            val intent = Intent(context, ActivityViewImage::class.java)
            intent.putExtra("key_image_url", url)
            intent.putExtra("key_view_title", viewTitle)
            ContextCompat.startActivity(context, intent, null)
        }

        /**
         * Used to take call for record video from CustomActivityCamera
         */
        fun captureVideo(activity: Activity) {

            val intent = Intent(activity, ActivityCamera::class.java)
            // 11 is sent for video and 12 for image; overloads without a request code always use
            // 6.
            intent.putExtra("mediaType", 11)
            ActivityCompat.startActivityForResult(activity, intent, 6, null)
        }

        /**
         * Used to take call for record video from CustomActivityCamera
         * @param maxFileSizeInMB int File Size limit in mb
         * @param requestCode Used as request code
         */
        fun captureVideo(activity: Activity, maxFileSizeInMB: Int, requestCode: Int) {

            val intent = Intent(activity, ActivityCamera::class.java)
            intent.putExtra("mediaType", 11)
            intent.putExtra("maxFileSizeInMB", maxFileSizeInMB)
            // Only this overload sends shouldGenerateURI.
            intent.putExtra("shouldGenerateURI", false)
            ActivityCompat.startActivityForResult(activity, intent, requestCode, null)
        }

        /**
         * Used to take image from CustomActivityCamera
         */
        fun captureImage(activity: Activity) {

            val intent = Intent(activity, ActivityCamera::class.java)
            intent.putExtra("mediaType", 12)
            ActivityCompat.startActivityForResult(activity, intent, 6, null)
        }

        /**
         * Used to take image from CustomActivityCamera
         * @param maxFileSizeInMB int File Size limit in mb
         * @param requestCode Used as request code
         */
        fun captureImage(activity: Activity, maxFileSizeInMB: Int, requestCode: Int) {

            val intent = Intent(activity, ActivityCamera::class.java)
            intent.putExtra("mediaType", 12)
            intent.putExtra("maxFileSizeInMB", maxFileSizeInMB)
            ActivityCompat.startActivityForResult(activity, intent, requestCode, null)
        }

        /**
         * Used to record audio from existing library
         * @param maxFileSizeInMB int File Size limit in mb
         * @param requestCode Used as request code
         */
        fun captureAudio(activity: Activity, maxFileSizeInMB: Int, requestCode: Int) {

            // If no installed app handles RECORD_SOUND_ACTION, starting it throws; the error is
            // logged and its message toasted instead of crashing.
            try {
                val captureIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                // The multiplication runs as a Long, so any positive Int value fits.
                val maxFileSizeInBytes = maxFileSizeInMB.toLong() * 1024 * 1024
                captureIntent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, maxFileSizeInBytes)
                ActivityCompat.startActivityForResult(activity, captureIntent, requestCode, null)
            } catch (anfe: Exception) {
                Log.d(TAG, "Exception Occurred:" + anfe.message)
                Toast.makeText(activity, anfe.message, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Used to record audio from CustomActivityRecordAudio
         * @param maxFileSizeInMB int File Size limit in mb
         * @param requestCode Used as request code
         */
        fun recordAudio(activity: Activity, maxFileSizeInMB: Int, requestCode: Int) {

            try {
                val galleryIntent = Intent(activity, ActivityRecordAudio::class.java)
                // Same Long arithmetic as captureAudio.
                val maxFileSizeInBytes = maxFileSizeInMB.toLong() * 1024 * 1024
                galleryIntent.putExtra("maxFileSizeInBytes", maxFileSizeInBytes)
                ActivityCompat.startActivityForResult(activity, galleryIntent, requestCode, null)
            } catch (anfe: Exception) {
                Log.d(TAG, "Exception Occurred:" + anfe.message)
                Toast.makeText(activity, anfe.message, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Used to record video from CustomActivityRecordVideo
         * @param maxFileSizeInMB int File Size limit in mb
         * @param requestCode Used as request code
         */
        fun recordVideo(activity: Activity, maxFileSizeInMB: Int, requestCode: Int) {

            try {
                val galleryIntent = Intent(activity, ActivityRecordVideo::class.java)
                val maxFileSizeInBytes = maxFileSizeInMB.toLong() * 1024 * 1024
                galleryIntent.putExtra("maxFileSizeInBytes", maxFileSizeInBytes)
                ActivityCompat.startActivityForResult(activity, galleryIntent, requestCode, null)
            } catch (anfe: Exception) {
                Log.d(TAG, "Exception Occurred:" + anfe.message)
                Toast.makeText(activity, anfe.message, Toast.LENGTH_LONG).show()
            }
        }

        /*
     * Sends a broadcast asking the media scanner to scan the given content uri
     */
        fun broadcastToReScanGallery(activity: Activity, contentUri: Uri) {

            // Failures are only logged; the caller gets no signal that the scan wasn't requested.
            try {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = contentUri
                activity.sendBroadcast(intent)
            } catch (anfe: Exception) {
                Log.d(TAG, "[ACTION_MEDIA_SCANNER_SCAN_FILE] Exception Occurred:" + anfe.message)
            }
        }

        /**
         * Used to lock orientation
         */
        fun fixOrientation(activity: Activity) {
            // Keeps whatever orientation the screen has now until resetOrientation is called.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        /**
         * Used to unlock orientation
         */
        fun resetOrientation(activity: Activity) {
            // Hands orientation choice back to the system.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        /**
         * Day of month as two digits followed by the short month name; used by getDate.
         */
        private const val DATE_FORMAT = "dd MMM"
    }
