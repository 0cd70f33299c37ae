package com.melvivik.libs.media.gallery.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The red circle behind the audio recorder; ActivityRecordAudio scales it with the microphone
 * level.
 */
class PulsatingCircleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paintCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(80, 220, 0, 0) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paintCircle)
    }
}
