package com.melvivik.writer.base.tool.barcodescanner.conf

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.melvivik.writer.base.tool.barcodescanner.util.ui.GraphicOverlay

/**
 * Makes a tracker, with its own graphic on the overlay, for each new barcode the detector finds.
 */
class BarcodeTrackerFactory(private val graphicOverlay: GraphicOverlay<BarcodeGraphic>,
                            private val listener: BarcodeGraphicTracker.BarcodeUpdateListener) : MultiProcessor.Factory<Barcode> {

    override fun create(barcode: Barcode): Tracker<Barcode> =
            BarcodeGraphicTracker(graphicOverlay, BarcodeGraphic(graphicOverlay), listener)
}
