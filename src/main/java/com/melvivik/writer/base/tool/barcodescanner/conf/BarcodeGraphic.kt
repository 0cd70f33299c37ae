/*
 * Keeps the last barcode handed to updateItem and draws it on the overlay. Its bounding box is
 * scaled from frame coordinates to view pixels by translateX and translateY and drawn as a green
 * outline, with its display value below. updateItem may be called off the UI thread, and the
 * volatile field lets draw see the newest barcode.
 */
package com.melvivik.writer.base.tool.barcodescanner.conf

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.android.gms.vision.barcode.Barcode
import com.melvivik.writer.base.tool.barcodescanner.util.ui.GraphicOverlay

/**
 * Draws a frame around a barcode seen by the camera, with its value below it.
 */
class BarcodeGraphic(overlay: GraphicOverlay<*>) : GraphicOverlay.Graphic(overlay) {

    @Volatile
    private var barcode: Barcode? = null

    private val rectPaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4.0f
    }

    private val textPaint = Paint().apply {
        color = Color.GREEN
        textSize = 36.0f
    }

    /**
     * Takes the barcode as last seen and redraws.
     */
    fun updateItem(barcode: Barcode) {
        this.barcode = barcode
        postInvalidate()
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn before the first updateItem.
        val barcode = barcode ?: return
        val box = barcode.boundingBox
        val rect = RectF(translateX(box.left.toFloat()), translateY(box.top.toFloat()),
                translateX(box.right.toFloat()), translateY(box.bottom.toFloat()))
        canvas.drawRect(rect, rectPaint)
        // The text baseline sits one text size below the box, e.g. a box bottom of 200 puts the
        // baseline at 236.
        canvas.drawText(barcode.displayValue, rect.left, rect.bottom + textPaint.textSize, textPaint)
    }
}
