/*
 * Robolectric test that runs a vision BarcodeDetector whose MultiProcessor creates trackers from
 * BarcodeTrackerFactory, then feeds it two camera frames holding an EAN-13 barcode drawn with
 * ZXing. The listener must not be called while frames are received; results reach it only after
 * the main looper runs, once per frame, each time on the main thread.
 */
package com.melvivik.writer.base.tool.barcodescanner.conf

import android.graphics.ImageFormat
import android.os.Looper
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.melvivik.writer.base.tool.barcodescanner.util.ui.GraphicOverlay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class BarcodeTrackerFactoryTest {

    @Test
    fun anIsbnBarcodeInCameraFramesReachesTheListenerOnTheMainThreadForEachFrame() {
        val context = RuntimeEnvironment.getApplication()
        val detected = ArrayList<String>()
        val listener = object : BarcodeGraphicTracker.BarcodeUpdateListener {
            override fun onBarcodeDetected(barcode: Barcode) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                detected += barcode.displayValue
            }
        }
        val detector = BarcodeDetector.Builder(context).build()
        detector.setProcessor(MultiProcessor.Builder<Barcode>(
                BarcodeTrackerFactory(GraphicOverlay(context, null), listener)).build())

        // a portrait camera frame: the barcode lies on its side, and the frame's rotation turns it upright
        val bars = EAN13Writer().encode("9780306406157", BarcodeFormat.EAN_13, 300, 80)
        // Width and height are swapped so the frame is portrait, with the bars lying on their
        // side.
        val width = bars.height
        val height = bars.width
        // NV21 needs a luma plane of width*height bytes plus half as much interleaved chroma; 128
        // everywhere gives neutral chroma.
        val nv21 = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            // Frame pixel (x, y) takes matrix cell (height-1-y, x), which rotates the code; set
            // bars become black (0) and others white.
            nv21[y * width + x] = if (bars[height - 1 - y, x]) 0 else 255.toByte()
        }
        repeat(2) {
            detector.receiveFrame(Frame.Builder().setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21)
                    .setRotation(1).build())
        }
        // Nothing has arrived yet, because the detections are posted to the main looper rather
        // than delivered during receiveFrame.
        assertEquals(emptyList<String>(), detected)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("9780306406157", "9780306406157"), detected)
    }
}
