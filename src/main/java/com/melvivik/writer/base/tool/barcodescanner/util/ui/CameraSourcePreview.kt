/*
 * Hosts one SurfaceView and starts the camera source on it only once both a start request and a
 * live surface exist, whichever comes second. start records the source and overlay and tries, and
 * surfaceCreated tries again. After a start it passes the preview size, swapped to the screen's
 * orientation, to the overlay, then lays out every child across the full view width at the
 * preview's aspect ratio. stop keeps the source for a later start, while release drops it.
 */
package com.melvivik.writer.base.tool.barcodescanner.util.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.IOException

/**
 * Shows a CameraSource's preview on a surface. The camera starts once both start has been called
 * and the surface exists; the overlay is then told the size of the frames it draws over.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    /**
     * Set by start and reset once the camera has started, so a later surfaceCreated starts nothing
     * unless start is called again.
     */
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                try {
                    startIfReady()
                } catch (e: IOException) {
                    // A start failure here is only logged and not passed up the surface callback.
                    Log.e(TAG, "Could not start camera source.", e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The camera keeps running here; only stop or release stops it.
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>?) {
        this.cameraSource = cameraSource
        this.overlay = overlay
        startRequested = true
        startIfReady()
    }

    /** Stops the camera; start runs it again. */
    fun stop() {
        cameraSource?.stop()
    }

    /** Releases the camera source with its detector. */
    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        // Without a source nothing happens, and the surface flag alone waits for start.
        val cameraSource = cameraSource ?: return
        if (!startRequested || !surfaceAvailable) {
            return
        }
        cameraSource.start(surfaceView.holder)
        overlay?.let { overlay ->
            cameraSource.previewSize?.let { size ->
                // frames reach the detector upright, so in portrait their long side is the height
                val shortSide = minOf(size.width, size.height)
                val longSide = maxOf(size.width, size.height)
                // For example, a 1024x768 preview in portrait gives the overlay 768x1024.
                if (isPortrait()) overlay.setCameraInfo(shortSide, longSide) else overlay.setCameraInfo(longSide, shortSide)
            }
            // Graphics left from an earlier session are dropped.
            overlay.clear()
        }
        startRequested = false
        // The preview size is known now, so onLayout can size the children by it.
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val viewWidth = right - left
        // Before any preview size is known, children take the whole view height.
        var childHeight = bottom - top
        cameraSource?.previewSize?.let { size ->
            val shortSide = minOf(size.width, size.height)
            val longSide = maxOf(size.width, size.height)
            // For example, 1024x768 in portrait on a 720 px wide view gives previewWidth 768 and
            // previewHeight 1024, so the child height is 720 * 1024 / 768 = 960.
            val (previewWidth, previewHeight) = if (isPortrait()) shortSide to longSide else longSide to shortSide
            // fills the width, keeping the preview's shape
            childHeight = viewWidth * previewHeight / previewWidth
        }
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY))
            // Every child gets the same box from the top-left, so anything added over the surface
            // lines up with it.
            getChildAt(i).layout(0, 0, viewWidth, childHeight)
        }
    }

    private fun isPortrait(): Boolean =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    companion object {
        private val TAG = CameraSourcePreview::class.java.simpleName
    }
}
