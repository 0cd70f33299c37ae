/*
 * Measures like a ConstraintLayout, then replaces its own measured size so each axis is capped at
 * 640 by 200 density-independent pixels. When the parent gives an upper bound, the smaller of
 * bound and cap is used. When the parent leaves the size open, the cap itself is used, and exact
 * sizes are kept. Width and height are handled independently.
 */
package com.melvivik.writer.base.util.ui.snackbar

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout

class CustomSnackBarLayout: ConstraintLayout {

    companion object {
        private val TAG = CustomSnackBarLayout::class.java.simpleName
    }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The children have already been measured against the original specs here, and only this
        // view's own measured size changes below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        Log.v(TAG, "[onMeasure] Width:${MeasureSpec.toString(widthMeasureSpec)}")
        Log.v(TAG, "[onMeasure] Height:${MeasureSpec.toString(heightMeasureSpec)}")


        // Caps converted to pixels before comparison with the MeasureSpec sizes.
        val maxWidthPx = (640 * resources.displayMetrics.density).toInt()
        // With density 2.0 the caps are 1280 and 400 px, and toInt truncates, so density 1.33
        // gives 851 for the width.
        val maxHeightPx = (200 * resources.displayMetrics.density).toInt()


        var widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec)

        var heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec)

        //Widget Size Calculation
        when(widthMeasureMode) {
            MeasureSpec.AT_MOST -> {
                // For example, an AT_MOST size above the cap gives the cap, while a smaller one stays as is.
                widthMeasureSize = Math.min(maxWidthPx, widthMeasureSize)
            }

            MeasureSpec.EXACTLY -> {
                widthMeasureSize = widthMeasureSize
            }

            MeasureSpec.UNSPECIFIED -> {
                // The spec size is ignored, so even small content takes the full width cap.
                widthMeasureSize = maxWidthPx
            }
        }

        //Widget Size Calculation
        when(heightMeasureMode) {
            MeasureSpec.AT_MOST -> {
                // With density 2.0, an AT_MOST height of 300 px stays 300, while 900 px becomes
                // 400.
                heightMeasureSize = Math.min(maxHeightPx, heightMeasureSize)
            }

            MeasureSpec.EXACTLY -> {
                heightMeasureSize = heightMeasureSize
            }

            MeasureSpec.UNSPECIFIED -> {
                heightMeasureSize = maxHeightPx
            }
        }

        // These values replace the ones super.onMeasure set.
        setMeasuredDimension(widthMeasureSize, heightMeasureSize)
    }

}
