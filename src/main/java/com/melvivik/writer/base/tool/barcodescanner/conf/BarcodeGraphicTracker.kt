package com.melvivik.writer.base.tool.barcodescanner.conf

import android.os.Handler
import android.os.Looper
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.melvivik.writer.base.tool.barcodescanner.util.ui.GraphicOverlay

/**
 * Follows one barcode across camera frames: shows its graphic on the overlay while it is in view,
 * and hands it to the listener, on the main thread, for every frame it is in.
 */
class BarcodeGraphicTracker(private val overlay: GraphicOverlay<BarcodeGraphic>,
                            private val graphic: BarcodeGraphic,
                            private val listener: BarcodeUpdateListener) : Tracker<Barcode>() {

    /**
     * Told about each barcode seen, on the main thread.
     */
    interface BarcodeUpdateListener {
        fun onBarcodeDetected(barcode: Barcode)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
        overlay.add(graphic)
        graphic.updateItem(item)
        mainHandler.post { listener.onBarcodeDetected(item) }
    }

    override fun onMissing(detections: Detector.Detections<Barcode>) {
        overlay.remove(graphic)
    }

    override fun onDone() {
        overlay.remove(graphic)
    }
}
