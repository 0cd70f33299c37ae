/*
 * Draws a circular progress ring: a faint full circle under an arc whose sweep grows with
 * progress, starting at the top. Stroke width, progress, bounds and color can come from XML
 * attributes at construction and later from property setters, each of which redraws the view.
 * onMeasure forces a square size and fills the drawing rectangle that onDraw reuses.
 * setProgressWithAnimation drives the progress setter through an ObjectAnimator.
 */
package com.melvivik.writer.base.util.ui.guide

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.melvivik.writer.base.R

class CustomCircleProgressBar : View {

    var strokeWidth = 4f
        set(value) {
            field = value
            // The paints are still null while init reads the XML attributes, so these safe calls
            // skip them then and init builds the paints from the final values; requestLayout is
            // needed because onMeasure insets the drawing rectangle by half the stroke.
            backgroundPaint?.strokeWidth = value
            foregroundPaint?.strokeWidth = value
            invalidate()
            requestLayout()
        }
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }
    var min = 0
        set(value) {
            field = value
            invalidate()
        }
    var max = 100
        set(value) {
            field = value
            invalidate()
        }
    private val startAngle = -90

    var color = Color.DKGRAY
        set(value) {
            field = value
            // The background circle uses the same color at 30 percent of its alpha.
            backgroundPaint?.color = adjustAlpha(value, 0.3f)
            foregroundPaint?.color = value
            invalidate()
            requestLayout()
        }

    private var rectF: RectF? = null

    // Declare the paint object in order to reuse
    private var backgroundPaint: Paint? = null
    private var foregroundPaint: Paint? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet? = null) {

        // Created first because onMeasure and onDraw dereference it with !!.
        rectF = RectF()

        // Init the attrs values from.xml
        if (attrs != null) {
            // Each attribute falls back to the current property value when it is missing;
            // getDimension returns pixels, and the typed array is recycled even if a read throws.
            val typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressBar, 0, 0)
            try {
                strokeWidth = typedArray.getDimension(R.styleable.CustomCircleProgressBar_progressBarThickness, strokeWidth)
                progress = typedArray.getFloat(R.styleable.CustomCircleProgressBar_progress, progress)
                color = typedArray.getInt(R.styleable.CustomCircleProgressBar_progressbarColor, color)
                min = typedArray.getInt(R.styleable.CustomCircleProgressBar_min, min)
                max = typedArray.getInt(R.styleable.CustomCircleProgressBar_max, max)
            } finally {
                typedArray.recycle()
            }
        }

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = adjustAlpha(this@CustomCircleProgressBar.color, 0.3f)
            style = Paint.Style.STROKE
            strokeWidth = this@CustomCircleProgressBar.strokeWidth
        }
        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@CustomCircleProgressBar.color
            style = Paint.Style.STROKE
            strokeWidth = this@CustomCircleProgressBar.strokeWidth
        }

    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        canvas.drawOval(rectF!!, backgroundPaint!!)
        // The sweep is progress as a share of max, in degrees: progress 25 with max 100 gives 90,
        // drawn clockwise from -90 so the arc starts at the top.
        val angle = 360 * progress / max
        canvas.drawArc(rectF!!, startAngle.toFloat(), angle, false, foregroundPaint!!)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Square view: the smaller of the default width and height
        val w: Int = Math.min(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
        setMeasuredDimension(w, w)

        val border = 0f
        // Insets by half the stroke on every side so the whole stroke stays inside the square,
        // e.g. w 100 with stroke 4 gives a rectangle from 2 to 98.
        rectF!!.set(border + strokeWidth / 2f, border + strokeWidth / 2f, w - strokeWidth / 2f, w - strokeWidth / 2f)

    }

    /**
     * Scales red, green and blue by factor and clamps each at 255, keeping alpha unchanged; e.g.
     * red 200 with factor 1.5 becomes 255.
     */
    fun lightenColor(color: Int, factor: Float): Int {
        val r = (Color.red(color) * factor)
        val g = (Color.green(color) * factor)
        val b = (Color.blue(color) * factor)
        val red = Math.min(255, r.toInt())
        val green = Math.min(255, g.toInt())
        val blue = Math.min(255, b.toInt())
        return Color.argb(Color.alpha(color), red, green, blue)
    }

    fun adjustAlpha(color: Int, factor: Float): Int {
        // Scales only alpha and rounds the result, e.g. alpha 255 with factor 0.3 becomes 77.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    fun setProgressWithAnimation(progress: Float) {
        // The animator reaches the progress setter through the name "progress", so every frame
        // redraws through that setter. It animates from the current progress to the given value
        // over 1.5 s and slows near the end.
        val progressAnim = ObjectAnimator.ofFloat(this, "progress", progress)
        progressAnim.duration = 1500L
        progressAnim.interpolator = DecelerateInterpolator()
        progressAnim.start()
    }

}
