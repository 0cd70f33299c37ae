package com.melvivik.writer.base.tool.barcodescanner.util.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Draws graphics over the camera preview. Graphics give positions in camera frame coordinates;
 * setCameraInfo tells the frame size, so that they can be scaled to this view.
 * Graphics may be added and removed from any thread.
 */
class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val lock = Any()
    private val graphics = LinkedHashSet<T>()
    private var frameWidth = 0
    private var frameHeight = 0

    /**
     * One item drawn on the overlay.
     */
    abstract class Graphic(private val overlay: GraphicOverlay<*>) {

        abstract fun draw(canvas: Canvas)

        /** A horizontal frame coordinate in view pixels. */
        fun translateX(x: Float): Float = if (overlay.frameWidth == 0) x else x * overlay.width / overlay.frameWidth

        /** A vertical frame coordinate in view pixels. */
        fun translateY(y: Float): Float = if (overlay.frameHeight == 0) y else y * overlay.height / overlay.frameHeight

        fun postInvalidate() {
            overlay.postInvalidate()
        }
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: T) {
        synchronized(lock) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(lock) { graphics.remove(graphic) }
        postInvalidate()
    }

    /**
     * @param width  width of the camera frames as the detector sees them (upright)
     * @param height height of the camera frames as the detector sees them (upright)
     */
    fun setCameraInfo(width: Int, height: Int) {
        synchronized(lock) {
            frameWidth = width
            frameHeight = height
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
