package com.melvivik.writer.base.tool.barcodescanner.util.ui

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Runs the camera (android.hardware.Camera) with a preview on a surface and hands the latest
 * preview frame, upright by its rotation, to the detector on a thread of its own. Frames that
 * arrive while the detector is busy are skipped.
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(private val context: Context, private val detector: Detector<*>) {

    private val cameraLock = Any()
    @Volatile
    private var camera: Camera? = null
    private var facing = CAMERA_FACING_BACK
    private var requestedWidth = 1024
    private var requestedHeight = 768
    private var requestedFps = 30.0f
    private var focusMode: String? = null
    private var flashMode: String? = null
    private var rotation = 0
    private var processingThread: Thread? = null
    private val frameProcessor = FrameProcessor()

    /** Size of the preview frames, as the camera delivers them; null until started. */
    var previewSize: Camera.Size? = null
        private set

    class Builder(context: Context, detector: Detector<*>) {
        private val cameraSource = CameraSource(context, detector)

        fun setFacing(facing: Int): Builder = apply { cameraSource.facing = facing }

        fun setRequestedPreviewSize(width: Int, height: Int): Builder = apply {
            cameraSource.requestedWidth = width
            cameraSource.requestedHeight = height
        }

        fun setRequestedFps(fps: Float): Builder = apply { cameraSource.requestedFps = fps }

        /** A null mode leaves the camera's own focus mode. */
        fun setFocusMode(mode: String?): Builder = apply { cameraSource.focusMode = mode }

        /** A null mode leaves the camera's own flash mode. */
        fun setFlashMode(mode: String?): Builder = apply { cameraSource.flashMode = mode }

        fun build(): CameraSource = cameraSource
    }

    /**
     * Opens the camera and starts the preview on the surface and the detection of its frames.
     */
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        synchronized(cameraLock) {
            if (camera != null) {
                return this
            }
            val camera = createCamera()
            this.camera = camera
            try {
                camera.setPreviewDisplay(surfaceHolder)
                camera.startPreview()
            } catch (e: IOException) {
                camera.setPreviewCallbackWithBuffer(null)
                camera.release()
                this.camera = null
                throw e
            }
            frameProcessor.setActive(true)
            processingThread = Thread(frameProcessor, "CameraSource frames").also { it.start() }
        }
        return this
    }

    /**
     * Stops the preview and the detection and closes the camera; start opens it again.
     */
    fun stop() {
        // the frame thread ends before the camera it gives buffers back to is released
        frameProcessor.setActive(false)
        try {
            processingThread?.join()
        } catch (e: InterruptedException) {
            Log.d(TAG, "Frame processing thread interrupted on stop.")
        }
        processingThread = null
        synchronized(cameraLock) {
            camera?.let {
                it.stopPreview()
                it.setPreviewCallbackWithBuffer(null)
                it.release()
            }
            camera = null
        }
    }

    /**
     * Stops the camera and releases the detector with its processor.
     */
    fun release() {
        stop()
        detector.release()
    }

    /**
     * Sets a flash mode (Camera.Parameters.FLASH_MODE_*); false when no camera is open or it lacks
     * the mode.
     */
    fun setFlash(mode: String): Boolean {
        synchronized(cameraLock) {
            val camera = camera ?: return false
            val parameters = camera.parameters
            if (parameters.supportedFlashModes?.contains(mode) != true) {
                return false
            }
            parameters.flashMode = mode
            camera.parameters = parameters
            return true
        }
    }

    /**
     * Zooms by a pinch's scale factor: 2 adds the whole zoom range, 0.5 takes half of it away.
     *
     * @return the zoom now set, 0 when the camera can't zoom
     */
    fun doZoom(scale: Float): Int {
        synchronized(cameraLock) {
            val camera = camera ?: return 0
            val parameters = camera.parameters
            if (!parameters.isZoomSupported) {
                return 0
            }
            val maxZoom = parameters.maxZoom
            val zoom = (parameters.zoom + (scale - 1.0f) * maxZoom).roundToInt().coerceIn(0, maxZoom)
            parameters.zoom = zoom
            camera.parameters = parameters
            return zoom
        }
    }

    private fun createCamera(): Camera {
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
            Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == facing
        } ?: throw IOException("No camera facing $facing.")
        val camera = Camera.open(cameraId)
        val parameters = camera.parameters

        val size = parameters.supportedPreviewSizes.minByOrNull {
            abs(it.width - requestedWidth) + abs(it.height - requestedHeight)
        } ?: parameters.previewSize
        parameters.setPreviewSize(size.width, size.height)
        previewSize = size
        parameters.supportedPreviewFpsRange?.minByOrNull {
            val fps = (requestedFps * 1000).toInt()
            abs(fps - it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + abs(fps - it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
        }?.let {
            parameters.setPreviewFpsRange(it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
        }
        parameters.previewFormat = ImageFormat.NV21
        focusMode?.takeIf { parameters.supportedFocusModes?.contains(it) == true }?.let { parameters.focusMode = it }
        flashMode?.takeIf { parameters.supportedFlashModes?.contains(it) == true }?.let { parameters.flashMode = it }
        camera.parameters = parameters

        setRotation(camera, cameraId)

        // a few buffers, so the camera can fill one while the detector reads another
        val bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1
        repeat(4) { camera.addCallbackBuffer(ByteArray(bufferSize)) }
        camera.setPreviewCallbackWithBuffer { data, _ -> frameProcessor.setNextFrame(data) }
        return camera
    }

    /**
     * Turns the preview to the screen's orientation, and keeps the turn that makes frames upright.
     */
    private fun setRotation(camera: Camera, cameraId: Int) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val angle = (info.orientation - degrees + 360) % 360
        camera.setDisplayOrientation(angle)
        rotation = angle / 90
    }

    /**
     * Takes the latest preview frame and hands it to the detector, until set inactive.
     */
    private inner class FrameProcessor : Runnable {
        private val lock = Object()
        private var active = false
        private var pendingFrame: ByteArray? = null

        fun setActive(active: Boolean) {
            synchronized(lock) {
                this.active = active
                lock.notifyAll()
            }
        }

        fun setNextFrame(data: ByteArray) {
            synchronized(lock) {
                // a frame not yet taken is given back to the camera unread
                pendingFrame?.let { camera?.addCallbackBuffer(it) }
                pendingFrame = data
                lock.notifyAll()
            }
        }

        override fun run() {
            while (true) {
                val data = synchronized(lock) {
                    while (active && pendingFrame == null) {
                        lock.wait()
                    }
                    if (!active) {
                        pendingFrame = null
                        return
                    }
                    pendingFrame!!.also { pendingFrame = null }
                }
                try {
                    val size = previewSize!!
                    detector.receiveFrame(Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                            .setRotation(rotation)
                            .build())
                } catch (e: Exception) {
                    Log.e(TAG, "Frame detection failed.", e)
                } finally {
                    camera?.addCallbackBuffer(data)
                }
            }
        }
    }

    companion object {
        private val TAG = CameraSource::class.java.simpleName

        const val CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK
    }
}
