/*
 * Wraps one MediaRecorder and one MediaPlayer in a shared instance, so a caller can record to one
 * file, pause, resume and stop, then play that file back. A single integer status decides what
 * each call does. init must run first: it stores the path and size cap, creates the Handler and
 * the repeating tick, and sets status 0. While recording, the tick reports elapsed time, file size
 * and an amplitude-based scale; while playing, it reports the player position. Calls that start
 * something post the tick, calls that stop or pause something remove it, and each change is
 * reported to the one listener.
 */
package com.melvivik.libs.media.gallery.tool.recorder.audio

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.util.Log
import java.io.File

/*
 * Recorder status values:
 * -1 none, 0 initialized, 1 recording, 2 recording paused, 3 recording stopped,
 * 4 playing, 5 playing paused, 6 playing stopped
 */
class AudioRecorderHelper private constructor() {

    interface AudioRecorderListener {
        fun onTimeElapsed(recorderStatus:Int, updatedTime: String)
        fun onMediaPlayCompleted()
        fun onRecorderStopped(needToStop: Boolean)
        fun onRecorderError()
        fun onRecorderStatus(recorderStatus:Int, recorderMessage:String)
        fun onRecorderMaxFileSizeReached()

        /**
         * Receives the cap passed to init and the current length of the output file; a cap of 0 or
         * less means recording has no size limit.
         */
        fun onSizeChanged(declaredFileSize: Long, currentFileSize: Long)

        /**
         * Receives a value from 1.0 to 1.5 while recording, taken from microphone amplitude, and 0
         * when recording pauses or stops.
         */
        fun onPulseChanged(changeScaleTo: Float)

        fun shouldResetProgressBar()
    }

    companion object {
        private var mAudioRecorderHelper: AudioRecorderHelper? = null
        private val TAG = AudioRecorderHelper::class.java.simpleName
        /**
         * Creates the shared helper on the first call; releaseInstance only drops the reference,
         * so the next call builds a fresh helper with status -1 that needs init again.
         */
        fun getInstance() : AudioRecorderHelper {
            if (mAudioRecorderHelper == null) {
                mAudioRecorderHelper = AudioRecorderHelper()
            }
            return mAudioRecorderHelper ?: getInstance()
        }

        fun releaseInstance() {
            if (mAudioRecorderHelper != null) {
                mAudioRecorderHelper = null
            }
        }
    }

    /**
     * Tick interval in milliseconds: recordAudio sets 1000, playAudio sets 100, and each repost
     * reads the current value.
     */
    private var timeDurationBetweenTwoCycles:Long = 1000

    /**
     * Every public action reads this to choose its branch; only the helper's own methods change
     * it.
     */
    var recorderStatus : Int = -1
        private set

    private var handleForTimeUpdate: Handler? = null
    /**
     * A Thread used as the tick Runnable. It is only posted to handleForTimeUpdate, never started,
     * and each run reposts itself there.
     */
    private var threadUpdateTimeTask:Thread? = null

    private var listener: AudioRecorderListener? = null

    private var isRecorderInitialized : Boolean = false

    /*-----Time Related-----*/
    private var startTime : Long = 0
    /*-----Time Related-----*/


    /*-----Media Related-----*/
    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    private var maxFileSize:Long = 0
    private lateinit var audioFilePath : String

    /**
     * Created on first use by publishFileSize from audioFilePath; init clears it so a new path is
     * picked up.
     */
    private var audioFile: File? = null

    /*-----Media Related-----*/

    fun isInitialized() : Boolean {
        return isRecorderInitialized
    }

    /**
     * Must come before any other action, since the Handler, the tick task and the path only exist
     * after this call.
     */
    fun init(maxFileSize: Long, audioFilePath: String) {
        this.maxFileSize = maxFileSize
        this.audioFilePath = audioFilePath
        audioFile = null
        isRecorderInitialized = true

        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one, and every tick then runs on that thread.
        handleForTimeUpdate = Handler()

        threadUpdateTimeTask = Thread(Runnable {
            try {
                if (recorderStatus == 1) {
                    // Elapsed recording time counts ticks, not the clock: each tick adds 1000, and
                    // the value stays the same while paused because pausing removes the tick.
                    startTime += 1000
                    listener?.onTimeElapsed(recorderStatus, milliSecondsToTimer(startTime))
                    publishFileSize()
                    mediaRecorder?.let {
                        // Maps amplitude to a scale: 8000 gives 0.5*8000/20000+1 = 1.2, silence
                        // gives 1.0, and anything at or above 20000 is held at the 1.5 limit.
                        var formula = 0.5 * mediaRecorder?.maxAmplitude!!.toFloat()
                        formula /= 20000
                        formula += 1
                        val limit = 1.5
                        if (formula > limit) formula = limit
                        listener?.onPulseChanged(formula.toFloat())
                    }
                } else if (recorderStatus == 4) {
                    // Playback reports the player's own position, so its time follows the media
                    // rather than a tick count.
                    if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
                        listener?.onTimeElapsed(recorderStatus, milliSecondsToTimer(mediaPlayer!!.currentPosition.toLong()))
                    }
                }
            } catch (e: Exception) {
                // Catching here lets the repost below still run, so one failed tick does not end
                // the loop.
                e.printStackTrace()
            }
            handleForTimeUpdate?.postDelayed(threadUpdateTimeTask, timeDurationBetweenTwoCycles)
        })
        recorderStatus = 0
        // Creates the file if it is missing, so the first size report is the existing length, or 0
        // for a new file.
        publishFileSize()
    }

    fun setAudioRecorderListener(listener: AudioRecorderListener?) {
        this.listener = listener
    }

    /*---Publish File Size---*/
    private fun publishFileSize() {
        if (audioFile == null) {
            audioFile = File(audioFilePath)
            audioFile?.let { if(!it.exists()) it.createNewFile() }
        }

        audioFile?.let { listener?.onSizeChanged(maxFileSize, it.length()) }
    }
    /*---Publish File Size---*/

    private fun deleteTheFile() {
        // Clearing the path after the delete makes a second call do nothing.
        if (audioFilePath != "") {
            try {
                val file = File(audioFilePath)
                file.delete()
                audioFilePath = ""
            } catch (e: Exception) {
                Log.e(TAG, "Error in file delete.")
            }
        }
    }

    /**
     * From status 0, 3 or 6 it builds a new recorder that writes to audioFilePath; from 2 it
     * resumes the existing recorder; from any other status it only sets status 1 and posts the
     * tick.
     */
    fun recordAudio() {
        var hasException = false
        // Playback leaves the interval at 100, so it is set back to one second here before the
        // tick is posted.
        timeDurationBetweenTwoCycles = 1000
        try {
            if (recorderStatus == 0 || recorderStatus == 3 || recorderStatus == 6) {
                listener?.shouldResetProgressBar()
                startTime = 0
                listener?.onTimeElapsed(recorderStatus, milliSecondsToTimer(startTime))
                mediaRecorder = MediaRecorder()
                mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
                mediaRecorder?.setAudioEncodingBitRate(48000)
                mediaRecorder?.setAudioSamplingRate(16000)
                // With a positive cap the recorder stops by itself when the cap is reached; the
                // info listener only passes this on and does not change status.
                if (maxFileSize > 0) {
                    mediaRecorder?.setMaxFileSize(maxFileSize)
                    mediaRecorder?.setOnInfoListener { mr, what, extra ->
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            listener?.onRecorderMaxFileSizeReached()
                        }
                    }
                }
                mediaRecorder?.setOutputFile(audioFilePath)
                // prepare must follow all the setters and come before start; any failure goes to
                // the catch, which releases the recorder through stopRecording(false).
                mediaRecorder?.prepare()
                mediaRecorder?.start()
            } else if (recorderStatus == 2) {
                // MediaRecorder has no pause or resume below API 24, so pauseAudioRecording never
                // sets status 2 there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder?.resume()
                }
            }
            recorderStatus = 1
        } catch (e: Exception) {
            hasException = true
            Log.e(TAG, "Error in Audio Recording:" + e.message)
        }
        if(!hasException) {
            // Every start posts the tick to the Handler, so the first tick comes one interval
            // later.
            handleForTimeUpdate?.postDelayed(threadUpdateTimeTask, timeDurationBetweenTwoCycles)
            listener?.onRecorderStatus(recorderStatus, "Recording")
        } else {
            stopRecording(false)
            listener?.onRecorderError()
        }
    }

    /**
     * Passing false skips MediaRecorder.stop, which throws if start did not succeed; release and
     * the status change happen either way.
     */
    fun stopRecording(needToStop : Boolean) {
        if(needToStop) {
            mediaRecorder?.stop()
        }
        mediaRecorder?.release()
        mediaRecorder = null
        recorderStatus = 3
        handleForTimeUpdate?.removeCallbacks(threadUpdateTimeTask)
        listener?.onRecorderStatus(recorderStatus, "Recording-Stopped")
        listener?.onPulseChanged(0f)
    }

    fun pauseAudioRecording() {
        // On older APIs this whole call does nothing: status stays 1 and the tick keeps running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder?.pause()
            recorderStatus = 2
            handleForTimeUpdate?.removeCallbacks(threadUpdateTimeTask)
            listener?.onRecorderStatus(recorderStatus, "Recording-Paused")
            listener?.onPulseChanged(0f)
        }
    }

    fun pauseAudioPlaying() {
        mediaPlayer?.pause()
        recorderStatus = 5
        handleForTimeUpdate?.removeCallbacks(threadUpdateTimeTask)
        listener?.onRecorderStatus(recorderStatus, "Playing-Paused")
    }

    /**
     * From 3 or 6 it builds a new player on the recorded file, because stopAudioPlaying releases
     * the old player; from 5 it resumes the existing one.
     */
    fun playAudio() {
        if (recorderStatus == 3 || recorderStatus == 6) {
            mediaPlayer = MediaPlayer()
            // Completion goes through stopAudioPlaying, so status becomes 6 and the next playAudio
            // prepares a fresh player.
            mediaPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                stopAudioPlaying()
                listener?.onMediaPlayCompleted()
            })
            mediaPlayer?.setDataSource(audioFilePath)
            mediaPlayer?.prepare()
        }
        mediaPlayer?.start()
        recorderStatus = 4
        // A 100 ms tick lets the tenths digit of the timer change during playback.
        timeDurationBetweenTwoCycles = 100
        handleForTimeUpdate?.postDelayed(threadUpdateTimeTask, timeDurationBetweenTwoCycles)
        listener?.onRecorderStatus(recorderStatus, "Playing")
    }

    fun stopAudioPlaying() {
        handleForTimeUpdate?.removeCallbacks(threadUpdateTimeTask)
        mediaPlayer?.stop()
        mediaPlayer?.release()
        recorderStatus = 6
        listener?.onTimeElapsed(recorderStatus, milliSecondsToTimer(0L))
        listener?.onRecorderStatus(recorderStatus, "Playing-Stopped")
    }

    /**
     * Stops any recording or playback still in progress before the optional delete; in other
     * states it only deletes.
     */
    fun exitRecorder(shouldDeleteFile:Boolean) {
        if (recorderStatus == 1 || recorderStatus == 2) {
            stopRecording(true)
        } else if (recorderStatus == 4 || recorderStatus == 5) {
            stopAudioPlaying()
        }
        if (shouldDeleteFile) {
            deleteTheFile()
        }
    }

    /**
     * Function to convert milliseconds time to timer format
     * Hours:Minutes:Seconds.Tenths
     */
    private fun milliSecondsToTimer(currentTimeMilliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours = (currentTimeMilliseconds / (1000 * 60 * 60)).toInt()
        // Example: 3723456 ms gives 1 hour, 2 minutes, 3 seconds and tenths 4, shown as
        // 01:02:03.4; under an hour the hours part is left out, so 65400 gives 01:05.4.
        val minutes = (currentTimeMilliseconds % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds = (currentTimeMilliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Tenths digit: the last digit of the milliseconds divided by 100.
        val rest = (currentTimeMilliseconds / 100 % 10).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "${String.format("%02d",hours)}:"
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = "${String.format("%02d",seconds)}"

        finalTimerString = "$finalTimerString${String.format("%02d",minutes)}:$secondsString.$rest"

        // return timer string
        return finalTimerString
    }
}
