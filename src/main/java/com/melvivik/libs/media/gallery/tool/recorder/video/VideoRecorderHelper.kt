/*
 * Records video from a Surface into a file with MediaRecorder, then plays that file back with
 * MediaPlayer, and reports progress to one listener. Callers must call init first to store the
 * path and size limit and to build the tick runnable. setupVideoRecorder then prepares the
 * recorder, recordVideo starts or resumes it, and stopRecording releases it. The integer
 * recorderStatus is the shared state: the record and playback methods set it, and the tick
 * runnable and exitRecorder branch on it. Timer ticks are posted to handleForTimeUpdate by
 * recordVideo and playVideo, and removed by the stop, pause and exit methods.
 */
package com.melvivik.libs.media.gallery.tool.recorder.video

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface

import com.melvivik.libs.media.gallery.tool.recorder.audio.AudioRecorderHelper
import com.melvivik.libs.media.gallery.util.ui.UiMCommon

import java.io.File
import java.io.IOException

/**
 * Instances come only from getInstance, so every caller shares one recorder, one player, one file
 * path and one listener until releaseInstance drops the reference.
 */
class VideoRecorderHelper private constructor() {

    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Reading this before init throws UninitializedPropertyAccessException, so init must run
     * before publishFileSize, setupVideoRecorder or playVideo.
     */
    private lateinit var videoFilePath: String
    /**
     * Created lazily by publishFileSize on the first size report, then reused by later reports.
     */
    var videoFile: File? = null
        private set
    var isInitialized: Boolean = false
        private set
    /**
     * A value of zero or less leaves the recorder without a size limit, because setupVideoRecorder
     * applies the limit only when this is positive.
     */
    private var maxFileSize: Long = 0

    //Time elapse handlers
    private var handleForTimeUpdate = Handler()
    private var threadUpdateTimeTask: Thread? = null
    /**
     * 1000 ms while recording, because recordVideo resets it; 100 ms while playing, because
     * playVideo sets it.
     */
    private var timeDurationBetweenTwoCycles = 1000L
    /**
     * Elapsed recording time, counted by ticks rather than read from a clock. A fresh start clears
     * it, but a pause keeps it, so a resumed recording continues from the same count.
     */
    private var startTime = 0L

    //Status codes: 0 not initialized, 1 recording, 2 recording paused, 3 recording stopped,
    //4 playing, 5 playing paused, 6 playing stopped, 7 cancelled
    var recorderStatus: Int = 0
        private set
    private var listener: VideoRecorderListener? = null

    /**
     * Stores the limit and path, builds the tick runnable, and makes the first size report, which
     * also creates the file if it is missing.
     */
    fun init(maxFileSize: Long, videoFilePath: String) {
        this.maxFileSize = maxFileSize
        this.videoFilePath = videoFilePath
        this.isInitialized = true

        // The runnable re-posts itself to handleForTimeUpdate at the end of every cycle. Every
        // tick, the first included, runs from the handler. Ticks end only when removeCallbacks is
        // given this same object.
        this.threadUpdateTimeTask = Thread(Runnable {
            kotlin.run {
                try {
                    // Each recording tick adds a fixed 1000 ms because recording ticks are 1000 ms
                    // apart; after three ticks startTime is 3000 and the listener sees "00:03.0".
                    if (this.recorderStatus == 1) {
                        startTime += 1000
                        this.listener?.onTimeElapsed(
                            this.recorderStatus,
                            milliSecondsToTimer(this.startTime)
                        )
                        this.publishFileSize()
                    } else if (this.recorderStatus == 4 && mediaPlayer != null && mediaPlayer!!.isPlaying) {
                        this.listener?.onTimeElapsed(
                            this.recorderStatus,
                            milliSecondsToTimer(mediaPlayer!!.currentPosition.toLong())
                        )
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Exception Occurred: ${e.message}")
                }
                handleForTimeUpdate.postDelayed(
                    threadUpdateTimeTask,
                    timeDurationBetweenTwoCycles
                )
            }
        })

        Log.d(TAG, "MaxFileSize: ${UiMCommon.readableFileSize(maxFileSize)}")
        this.publishFileSize()
    }

    fun setVideoRecorderListener(listener: VideoRecorderListener?) {
        this.listener = listener
    }

    /**
     * Reports the limit together with the file's current length on disk, so the listener can show
     * progress toward maxFileSize.
     */
    private fun publishFileSize() {
        if (this.videoFile == null) {
            this.videoFile = File(videoFilePath)
            if (!this.videoFile!!.exists()) {
                this.videoFile?.createNewFile()
            }
        }
        this.listener?.onSizeChanged(this.maxFileSize, this.videoFile!!.length())
    }

    /**
     * Clearing the path after deletion makes a second call skip the delete.
     */
    private fun deleteTheFile() {
        if (this.videoFilePath != "") {
            try {
                File(this.videoFilePath).delete()
                this.videoFilePath = ""
            } catch (e: Exception) {
                Log.e(TAG, "Error in file delete.")
            }
        }
    }

    /**
     * This is null until setupVideoRecorder runs and again after stopRecording; the camera must
     * render into this surface for frames to be recorded.
     */
    val surface
        get() = mediaRecorder?.surface

    @Throws(IOException::class)
    fun setupVideoRecorder(sensorOrientation: Int, videoSize: Size, rotation: Int) {
        mediaRecorder = MediaRecorder()
        //Sensor Orientation setup
        when (sensorOrientation) {
            SENSOR_ORIENTATION_DEFAULT_DEGREES ->
                mediaRecorder?.setOrientationHint(
                    DEFAULT_ORIENTATIONS.get(
                        rotation
                    )
                )
            SENSOR_ORIENTATION_INVERSE_DEGREES ->
                mediaRecorder?.setOrientationHint(
                    INVERSE_ORIENTATIONS.get(
                        rotation
                    )
                )
        }

        //Common Configurations
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setOutputFile(this.videoFilePath)
        mediaRecorder?.setVideoEncodingBitRate(10000000)
        mediaRecorder?.setVideoFrameRate(30)
        mediaRecorder?.setVideoSize(videoSize.width, videoSize.height)

        //Common configuration
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // When the limit is hit the recorder has already stopped itself, so stopRecording(false)
        // only releases it, and the final length is then reported.
        if (this.maxFileSize > 0) {
            Log.d(TAG, "MaxFileSize: ${UiMCommon.readableFileSize(maxFileSize)}")
            mediaRecorder?.setMaxFileSize(maxFileSize)
            mediaRecorder?.setOnInfoListener(object : MediaRecorder.OnInfoListener {
                override fun onInfo(mediaRecorder: MediaRecorder, what: Int, extra: Int) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        stopRecording(false)
                        listener?.onRecorderMaxFileSizeReached()
                        publishFileSize()
                    }
                }
            })
        }
        mediaRecorder?.prepare()
    }

    /**
     * Statuses 0, 3 and 6 start a new take with the timer reset to zero, and status 2 resumes. On
     * API levels below N no resume call is made, yet the status still becomes 1.
     */
    fun recordVideo() {
        var isRecordingFailed = false
        // Restored here because playVideo leaves the period at 100 ms.
        this.timeDurationBetweenTwoCycles = 1000L
        try {
            when (this.recorderStatus) {
                0, //NOT INITIALIZED CASE USE FOR RECORDER VIEW RELOAD
                3,
                6 -> {
                    this.startTime = 0
                    this.listener?.onTimeElapsed(this.recorderStatus, milliSecondsToTimer(0L))
                    mediaRecorder?.start()
                }

                2 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mediaRecorder?.resume()
                    }
                }
            }
            this.recorderStatus = 1
        } catch (e: Exception) {
            isRecordingFailed = true
            Log.e(TAG, "Error in Video Recording:${e.message}")
        }
        // The tick loop is posted only after a successful start. A failed start releases the
        // recorder and reports an error instead.
        if (!isRecordingFailed) {
            //Handle the timer thread
            this.handleForTimeUpdate.postDelayed(
                this.threadUpdateTimeTask,
                this.timeDurationBetweenTwoCycles
            )
            this.listener?.onRecorderStatus(this.recorderStatus, "Recording")
        } else {
            this.stopRecording(false)
            this.listener?.onRecorderError()
        }
    }

    /**
     * With true it calls stop and reset before release; false only releases, for a recorder that
     * already stopped or never started. If this throws, it calls itself with false to release,
     * then reports the error.
     */
    fun stopRecording(needToStop: Boolean) {
        try {
            if (needToStop) {
                mediaRecorder?.stop()
                mediaRecorder?.reset()
            }
            mediaRecorder?.release()
            mediaRecorder = null
            this.recorderStatus = 3
            this.handleForTimeUpdate.removeCallbacks(this.threadUpdateTimeTask)
            this.listener?.onRecorderStatus(this.recorderStatus, "Recording-Stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Error in Video Recording:${e.message}")
            stopRecording(false)
            listener?.onRecorderError()
        }
    }

    /**
     * Removing the tick callbacks freezes the shown time at the paused position.
     */
    fun pauseVideoPlaying() {
        mediaPlayer?.pause()
        this.recorderStatus = 5
        this.handleForTimeUpdate.removeCallbacks(this.threadUpdateTimeTask)
        this.listener?.onRecorderStatus(this.recorderStatus, "Playing-Paused")
    }

    @Throws(IOException::class)
    fun playVideo(previewSurface: Surface) {
        if (this.recorderStatus == 3 || this.recorderStatus == 6) {
            //Playing the video
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    stopVideoPlaying()
                    listener?.onMediaPlayCompleted()
                }
            })
            mediaPlayer?.setDataSource(videoFilePath)
            //Set surface to renderer for video play back
            mediaPlayer?.setSurface(previewSurface)

            mediaPlayer?.prepare()
        }
        mediaPlayer?.start()
        this.recorderStatus = 4
        //Handle the timer thread
        // Playback ticks every 100 ms so the tenths digit changes.
        this.timeDurationBetweenTwoCycles = 100L
        this.handleForTimeUpdate.postDelayed(
            this.threadUpdateTimeTask,
            this.timeDurationBetweenTwoCycles
        )
        this.listener?.onRecorderStatus(this.recorderStatus, "Playing")
    }

    /**
     * Ticks are removed first so that no tick runs during teardown. The listener then gets
     * "00:00.0" and status 6.
     */
    fun stopVideoPlaying() {
        this.handleForTimeUpdate.removeCallbacks(this.threadUpdateTimeTask)
        mediaPlayer?.stop()
        mediaPlayer?.release()
        this.recorderStatus = 6
        this.listener?.onTimeElapsed(this.recorderStatus, milliSecondsToTimer(0L))
        this.listener?.onRecorderStatus(this.recorderStatus, "Playing-Stopped")
    }

    /**
     * Each status is closed in its own way: a live recording is stopped and finalised, playback is
     * stopped, and otherwise only the recorder is released. The final status 7 is not one of the
     * statuses recordVideo starts from.
     */
    fun exitRecorder(shouldDeleteFile: Boolean) {
        when (this.recorderStatus) {
            0, 3, 6 -> {
                mediaRecorder?.release()
                mediaRecorder = null
            }
            1, 2 -> {
                this.stopRecording(true)
            }
            4, 5 -> {
                this.stopVideoPlaying()
            }
        }
        this.recorderStatus = 7
        if (shouldDeleteFile) {
            this.deleteTheFile()
        }
    }

    @SuppressLint("DefaultLocale")
    private fun milliSecondsToTimer(currentTimeMilliseconds: Long): String {
        var remainderTime = currentTimeMilliseconds

        //Hours
        val hours = (remainderTime / (60 * 60 * 1000)).toInt()
        remainderTime %= (60 * 60 * 1000)

        //For corresponding minutes
        val minutes = (remainderTime / (60 * 1000)).toInt()
        remainderTime %= (60 * 1000)

        //For corresponding seconds
        val seconds = (remainderTime / (1000)).toInt()
        remainderTime %= 1000

        //For tenths of a second
        val micro = (remainderTime / 100 % 10).toInt()

        //This will hold the update time string
        var timeUpdate = ""
        if (hours > 0) {
            timeUpdate = String.format("%02d", hours) + ":"
        }

        //For minutes and seconds
        timeUpdate += String.format("%02d", minutes) +
                ":" + String.format("%02d", seconds) +
                "." + micro

        //Return the timer update string value
        return timeUpdate
    }

    /**
     * All callbacks come from the thread that calls this helper or that runs handleForTimeUpdate
     * and the media callbacks; a single listener is held.
     */
    interface VideoRecorderListener {
        fun onSizeChanged(declaredFileSize: Long, currentFileSize: Long)

        //Called for updating listener of status of recording/playing
        fun onRecorderStatus(recorderStatus: Int, recorderMessage: String)

        fun onRecorderStopped(needToStop: Boolean)

        fun onRecorderMaxFileSizeReached()
        fun onRecorderError()
        fun onTimeElapsed(recorderStatus: Int, updatedTime: String)
        fun onMediaPlayCompleted()
    }

    companion object {
        private val TAG = VideoRecorderHelper::class.java.simpleName
        //Class name


        private var mVideoRecorderHelper: VideoRecorderHelper? = null

        /**
         * Simple method for instantiation of component
         * @return [VideoRecorderHelper]
         */
        fun getInstance(): VideoRecorderHelper {
            if (mVideoRecorderHelper == null) {
                mVideoRecorderHelper =
                    VideoRecorderHelper()
            }
            return mVideoRecorderHelper ?: getInstance()
        }

        /**
         * Method for release the instance
         */
        fun releaseInstance() {
            if (mVideoRecorderHelper != null) mVideoRecorderHelper =
                null
        }

        //Constant for sensor orientation degree value
        private const val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
        private const val SENSOR_ORIENTATION_INVERSE_DEGREES = 270

        //DEFAULT Video Orientation
        private val DEFAULT_ORIENTATIONS: SparseIntArray = SparseIntArray()

        //Inverse Video Orientation
        private val INVERSE_ORIENTATIONS: SparseIntArray = SparseIntArray()

        /**
         * Each table maps display rotation to the hint passed to setOrientationHint; for example,
         * ROTATION_180 maps to 270 here and to 90 in the inverse table.
         */
        init {
            DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
            DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
            DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
            DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }

        init {
            INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
            INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180)
            INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
            INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0)
        }
    }
}
