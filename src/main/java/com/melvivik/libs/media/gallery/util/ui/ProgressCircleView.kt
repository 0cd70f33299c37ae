package com.melvivik.libs.media.gallery.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * This class is used to show progress while file compression
 */

class ProgressCircleView : View {

    /**
     * -90 degrees starts the arc at 12 o'clock, since Canvas angles run clockwise from 3 o'clock.
     */
    private var startingAngle = -90F
    private var progressPercentage: Float = 0.toFloat()
    private var paintCircle: Paint? = Paint()
    private var oval: RectF? = null
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var pathCircle: Path? = Path()
    private var shouldResetProgressBar = false

    @JvmOverloads
    constructor(context: Context) : super(context) {
        paintCircle?.strokeWidth = 10f
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paintCircle?.strokeWidth = 10f
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        paintCircle?.strokeWidth = 10f
    }

    override fun onSizeChanged(xNew: Int, yNew: Int, xOld: Int, yOld: Int) {
        super.onSizeChanged(xNew, yNew, xOld, yOld)
        //Width and height of our View set here with some padding
        viewWidth = xNew - 5
        // The oval is inset 5px on every side; e.g. a 100x100 view gets an oval from (5,5) to
        // (95,95).
        viewHeight = yNew - 5
        //Lets create our RectF object to pass it to our next function (onDraw)
        oval = RectF(5f, 5f, viewWidth.toFloat(), viewHeight.toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            // The path is cleared here, at the next draw after resetProgressBar, because addArc
            // keeps adding arcs to the same path on every draw.
            if (pathCircle != null && shouldResetProgressBar) {
                pathCircle!!.reset()
                shouldResetProgressBar = false
            }
            // Covers a draw before any size change; the oval is then built from the current
            // viewWidth and viewHeight.
            if (oval == null) {
                oval = RectF(5f, 5f, viewWidth.toFloat(), viewHeight.toFloat())
            }
            // Adds the arc with the given percent to the path
            pathCircle?.addArc(oval, startingAngle, progressPercentage)
            //Define red color, Paint Style to be fill and set anti alias to true
            paintCircle!!.isAntiAlias = true
            // The same path is drawn twice: filled first, then outlined with the 10px stroke set
            // in the constructors.
            paintCircle?.color = Color.argb(255, 220, 0, 0)
            paintCircle?.style = Paint.Style.FILL
            //Now just draw a filled circle with the help of path and paint objects
            if (paintCircle != null) {
                canvas.drawPath(pathCircle!!, paintCircle!!)
            }

            paintCircle?.color = Color.RED
            paintCircle?.style = Paint.Style.STROKE
            //Now just draw a circle with the help of path and paint objects
            if (paintCircle != null) {
                canvas.drawPath(pathCircle!!, paintCircle!!)
            }
        }
    }

    /**
     * Sweep in degrees is the fraction of maxFileSize times 360; the MB conversions cancel. E.g. 5
     * MB of 10 MB gives 180. Not clamped, so sizes above the max sweep past a full circle.
     */
    fun drawProgressBar(sizeInBytes: Float, maxFileSize: Float) {

        // 1048576L bytes make 1 MB
        progressPercentage = sizeInBytes / (1024 * 1024) * 360 / (maxFileSize / (1024 * 1024))
        //Now just redraw ProgressBar view :)
        invalidate()
    }

    /**
     * Only flags the reset; the path itself is cleared in onDraw.
     */
    fun resetProgressBar() {
        progressPercentage = 0F
        startingAngle = -90F
        shouldResetProgressBar = true
        invalidate()
    }
}
