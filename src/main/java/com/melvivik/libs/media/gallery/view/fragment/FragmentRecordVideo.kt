/*
 * Shows the first camera's preview on a texture view and lets the user record, stop, replay and
 * pause a clip through the shared VideoRecorderHelper singleton. onResume opens the camera once
 * the texture has a surface, the device callback starts a preview-only session, and record
 * rebuilds the session with the recorder's surface added before recording begins; stop, playback
 * end and the size limit go back to a preview session. The helper reports status codes, sizes and
 * times through the listener methods, which hop to the UI thread and set the buttons from the
 * status. The host activity must implement FragmentRecordVideoListener and receives orientation
 * requests, done-button state, errors and permission requests.
 */
package com.melvivik.libs.media.gallery.view.fragment

import android.Manifest
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.tool.recorder.video.AutoFitTextureView
import com.melvivik.libs.media.gallery.tool.recorder.video.VideoRecorderHelper
import com.melvivik.libs.media.gallery.util.bl.BlMCommon
import com.melvivik.libs.media.gallery.util.ui.UiMCommon

/**
 * Camera preview on an AutoFitTextureView with record, stop, play and pause buttons driving
 * VideoRecorderHelper. The hosting activity owns the done button and the permissions.
 */
class FragmentRecordVideo : Fragment(), VideoRecorderHelper.VideoRecorderListener {

    /**
     * onAttach casts the host context to this type, so a host that does not implement it fails
     * with a ClassCastException on attach.
     */
    interface FragmentRecordVideoListener {
        fun requestOrientation(isRequestToFix: Boolean)
        fun updateDoneButton(isEnabled: Boolean)
        fun onRecorderError()
        fun onVideoPermissionRequested()
    }

    companion object {
        val TAG: String = FragmentRecordVideo::class.java.simpleName

        fun newInstance(): FragmentRecordVideo {
            return FragmentRecordVideo()
        }
    }

    /**
     * Null outside onAttach to onDetach, which is why every call through it is null-safe.
     */
    private var mListener: FragmentRecordVideoListener? = null
    private lateinit var textureView: AutoFitTextureView
    private lateinit var buttonRecord: Button
    private lateinit var buttonStop: Button
    private lateinit var buttonPlay: Button
    private lateinit var buttonPause: Button
    private lateinit var timeTextView: TextView
    private lateinit var sizeTextView: TextView
    private lateinit var statusTextView: TextView

    /**
     * Set in onOpened and cleared by closeCamera or the device callbacks; startSession does
     * nothing while it is null.
     */
    private var cameraDevice: CameraDevice? = null
    /**
     * Only one session is kept: startSession, play and closeCamera close the previous one before
     * it is replaced or dropped.
     */
    private var captureSession: CameraCaptureSession? = null
    /**
     * Made from the texture in openCamera and shared by the preview session, the recording session
     * and playback; a reopen releases the old one first.
     */
    private var previewSurface: Surface? = null
    /**
     * Fallback kept when no output size passes the 4:3 filter in openCamera.
     */
    private var videoSize = Size(640, 480)
    /**
     * Sensor rotation in degrees, handed to the helper when recording starts; 0 when the camera
     * does not report it.
     */
    private var sensorOrientation = 0
    /** Camera callbacks arrive on the main thread, where the recorder helper and the views live. */
    private val cameraHandler = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as FragmentRecordVideoListener
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textureView = view.findViewById(R.id.fragmentRecordVideo_textureView)
        buttonRecord = view.findViewById(R.id.fragmentRecordVideo_recordButton)
        buttonStop = view.findViewById(R.id.fragmentRecordVideo_stopButton)
        buttonPlay = view.findViewById(R.id.fragmentRecordVideo_playButton)
        buttonPause = view.findViewById(R.id.fragmentRecordVideo_pauseButton)
        timeTextView = view.findViewById(R.id.fragmentRecordVideo_tickTextView)
        sizeTextView = view.findViewById(R.id.fragmentRecordVideo_sizeTextView)
        statusTextView = view.findViewById(R.id.fragmentRecordVideo_statusTextView)

        buttonRecord.setOnClickListener { startRecording() }
        buttonStop.setOnClickListener { stop() }
        buttonPlay.setOnClickListener { play() }
        // Pause goes straight to the helper; the new state reaches the buttons through
        // onRecorderStatus.
        buttonPause.setOnClickListener { VideoRecorderHelper.getInstance().pauseVideoPlaying() }

        // Registering here and setting the buttons from the helper's current status lets a
        // recreated view pick up a singleton that is already recording or playing.
        VideoRecorderHelper.getInstance().setVideoRecorderListener(this)
        updateButtons(VideoRecorderHelper.getInstance().recorderStatus)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the texture may have no surface yet, so the camera opens from the
        // listener; once it is available the camera opens at once.
        if (textureView.isAvailable) {
            openCamera(textureView.surfaceTexture!!)
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera(surface)
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
    }

    override fun onPause() {
        // Leaving the screen ends recording and pauses playback, then frees the camera for other apps.
        val helper = VideoRecorderHelper.getInstance()
        if (helper.recorderStatus == 1) helper.stopRecording(true)
        else if (helper.recorderStatus == 4) helper.pauseVideoPlaying()
        // The camera is closed on every pause, so each onResume opens it anew.
        closeCamera()
        super.onPause()
    }

    private fun openCamera(texture: SurfaceTexture) {
        // Without camera permission the host is asked to request it and nothing opens; openCamera
        // runs again on the next onResume.
        if (!BlMCommon.isPermissionGranted(requireContext(), Manifest.permission.CAMERA)) {
            mListener?.onVideoPermissionRequested()
            return
        }
        try {
            val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Takes the first listed id; an empty list throws here and is reported through
            // onRecorderError by the catch.
            val cameraId = manager.cameraIdList[0]
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
            // The largest 4:3 size up to 1080 wide, which every recorder can encode.
            videoSize = map.getOutputSizes(MediaRecorder::class.java)
                .filter { it.width == it.height * 4 / 3 && it.width <= 1080 }
                .maxByOrNull { it.width } ?: videoSize
            // The preview is shown in portrait, so the ratio is turned.
            textureView.setAspectRatio(videoSize.height, videoSize.width)
            // With outputs 1280x960, 1024x768 and 640x480, the filter drops 1280x960 for being
            // over 1080 wide and keeps the widest rest, so the buffer is 1024x768 and the view
            // gets the ratio 768:1024.
            texture.setDefaultBufferSize(videoSize.width, videoSize.height)
            previewSurface?.release()
            previewSurface = Surface(texture)

            // The device callbacks run on cameraHandler, the main thread, so they may touch the
            // fields and views directly.
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    startPreview()
                }

                // A disconnect is closed quietly; unlike onError it is not reported to the host.
                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    cameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    cameraDevice = null
                    mListener?.onRecorderError()
                }
            }, cameraHandler)
        } catch (e: Exception) {
            Log.e(TAG, "Error in opening camera: ${e.message}")
            mListener?.onRecorderError()
        }
    }

    /**
     * Closes the session before the device and nulls both, so startSession returns early until the
     * camera is opened again.
     */
    private fun closeCamera() {
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
    }

    /**
     * Starts a capture session on the preview and, when given, on the recorder's surface.
     */
    private fun startSession(template: Int, recorderSurface: Surface?, onConfigured: () -> Unit) {
        val camera = cameraDevice ?: return
        captureSession?.close()
        // listOfNotNull turns a null recorder surface into a preview-only session.
        val surfaces = listOfNotNull(previewSurface, recorderSurface)
        val request = camera.createCaptureRequest(template)
        // Every surface is a target of the one repeating request, so while recording, frames go to
        // the preview and the recorder at the same time.
        surfaces.forEach { request.addTarget(it) }
        camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                captureSession = session
                // The callback runs only after the repeating request is set, so for recording the
                // helper starts once frames flow to its surface.
                session.setRepeatingRequest(request.build(), null, cameraHandler)
                onConfigured()
            }

            // Failure is only reported; onConfigured is not called and no retry is made.
            override fun onConfigureFailed(session: CameraCaptureSession) {
                mListener?.onRecorderError()
            }
        }, cameraHandler)
    }

    private fun startPreview() {
        startSession(CameraDevice.TEMPLATE_PREVIEW, null) {}
    }

    private fun startRecording() {
        val helper = VideoRecorderHelper.getInstance()
        try {
            // A paused playback is ended first, so the file is recorded anew.
            if (helper.recorderStatus == 5) helper.stopVideoPlaying()
            // The host gets requestOrientation(true) here and requestOrientation(false) in stop
            // and at the size limit, so each recording is bracketed by the pair.
            mListener?.requestOrientation(true)
            // The helper's surface must exist after this call, since the next line reads
            // helper.surface to build the recording session.
            helper.setupVideoRecorder(sensorOrientation, videoSize, requireActivity().windowManager.defaultDisplay.rotation)
            // recordVideo waits for onConfigured; if configuration fails the helper stays set up
            // but does not record.
            startSession(CameraDevice.TEMPLATE_RECORD, helper.surface) { helper.recordVideo() }
        } catch (e: Exception) {
            Log.e(TAG, "Error in Video Recording: ${e.message}")
            mListener?.onRecorderError()
        }
    }

    private fun stop() {
        val helper = VideoRecorderHelper.getInstance()
        when (helper.recorderStatus) {
            // Statuses 1 and 2 stop the recording and 4 and 5 end playback; any other status only
            // resets the orientation and restarts the preview.
            1, 2 -> helper.stopRecording(true)
            4, 5 -> helper.stopVideoPlaying()
        }
        mListener?.requestOrientation(false)
        // Rebuilds a preview-only session, dropping the recorder surface or taking back the
        // surface play freed.
        startPreview()
    }

    /**
     * The recording is played on the preview's surface, so the camera stops drawing on it first.
     */
    private fun play() {
        captureSession?.close()
        captureSession = null
        try {
            // A failure is logged and passed to the host; the preview stays stopped until stop or
            // onMediaPlayCompleted starts it again.
            VideoRecorderHelper.getInstance().playVideo(previewSurface!!)
        } catch (e: Exception) {
            Log.e(TAG, "Error in Video Playing: ${e.message}")
            mListener?.onRecorderError()
        }
    }

    private fun updateButtons(recorderStatus: Int) {
        // With status 5, record, stop, play and done are enabled and pause is not; with status 4
        // only stop and pause are.
        buttonRecord.isEnabled = recorderStatus == 0 || recorderStatus == 3 || recorderStatus == 5 || recorderStatus == 6
        buttonStop.isEnabled = recorderStatus == 1 || recorderStatus == 4 || recorderStatus == 5
        buttonPlay.isEnabled = recorderStatus == 3 || recorderStatus == 5 || recorderStatus == 6
        buttonPause.isEnabled = recorderStatus == 4
        // Done follows the same statuses as play: 3, 5 and 6.
        mListener?.updateDoneButton(recorderStatus == 3 || recorderStatus == 5 || recorderStatus == 6)
    }

    //region VideoRecorderListener
    override fun onSizeChanged(declaredFileSize: Long, currentFileSize: Long) {
        // Each callback posts to the UI thread through the activity and is dropped when the
        // fragment has no activity.
        activity?.runOnUiThread {
            sizeTextView.text = UiMCommon.readableFileSize(currentFileSize) + " / " + UiMCommon.readableFileSize(declaredFileSize)
        }
    }

    override fun onRecorderStatus(recorderStatus: Int, recorderMessage: String) {
        activity?.runOnUiThread {
            statusTextView.text = recorderMessage
            updateButtons(recorderStatus)
        }
    }

    /**
     * needToStop is not read; stop() decides from the helper's own status.
     */
    override fun onRecorderStopped(needToStop: Boolean) {
        stop()
    }

    /**
     * The buttons are left alone here; they change only through onRecorderStatus.
     */
    override fun onRecorderMaxFileSizeReached() {
        activity?.runOnUiThread {
            statusTextView.setText(R.string.file_size_limit_reach)
            mListener?.requestOrientation(false)
            startPreview()
        }
    }

    override fun onRecorderError() {
        activity?.runOnUiThread { mListener?.onRecorderError() }
    }

    /**
     * Only the time text is shown; recorderStatus is not read.
     */
    override fun onTimeElapsed(recorderStatus: Int, updatedTime: String) {
        activity?.runOnUiThread { timeTextView.text = updatedTime }
    }

    /**
     * Playback is over, so the camera takes the preview surface back.
     */
    override fun onMediaPlayCompleted() {
        activity?.runOnUiThread { startPreview() }
    }
    //endregion
}
