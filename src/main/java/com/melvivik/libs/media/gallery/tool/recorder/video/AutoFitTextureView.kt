/*
 * A TextureView that, once given an aspect ratio, measures itself to the largest size with that
 * ratio that fits the space its parent offers. With no ratio set, it takes the whole offered size.
 */
package com.melvivik.libs.media.gallery.tool.recorder.video

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

class AutoFitTextureView @JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null,
                          defStyle: Int = 0) : TextureView(context, attrs, defStyle) {
    /**
     * A zero in either field means no ratio is applied.
     */
    private var ratioWidth  = 0
    private var ratioHeight = 0


    /**
     * Only the proportion counts. Zero clears the ratio and negative values throw. requestLayout
     * reruns onMeasure with the new values.
     */
    fun setAspectRatio(width: Int, height: Int) {
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        ratioWidth  = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width   = View.MeasureSpec.getSize(widthMeasureSpec)
        val height  = View.MeasureSpec.getSize(heightMeasureSpec)
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height)
        } else {
            // For example, offered 1080x1920 with ratio 3:4, 1920*3/4 = 1440 exceeds 1080, so the
            // result is 1080 by 1080*4/3 = 1440. Integer division truncates.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            }
        }
    }
}
