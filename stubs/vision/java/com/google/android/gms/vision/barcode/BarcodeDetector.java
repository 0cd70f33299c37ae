// Stand-in for Play services vision's com.google.android.gms.vision.barcode.BarcodeDetector, which
// is not served here: it hands each frame's luminance to the ZXing decoder (com.google.zxing:core)
// and reports the barcodes it finds.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    public static class Builder {
        /**
         * The context argument is ignored in this stub, whereas the library's builder keeps it to
         * set up its detector.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    // a value keeps its id for as long as the detector lives, so a tracker follows it across frames
    private final Map<String, Integer> ids = new HashMap<>();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        byte[] luminance = new byte[width * height];
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        data.rewind();
        data.get(luminance);
        // 1D barcodes are read along rows, so a frame lying on its side is turned upright first
        if (metadata.getRotation() % 2 == 1) {
            luminance = turnClockwise(luminance, width, height);
            int turnedWidth = height;
            height = width;
            width = turnedWidth;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));

        SparseArray<Barcode> barcodes = new SparseArray<>();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            List<Point> points = new ArrayList<>();
            for (ResultPoint point : result.getResultPoints()) {
                if (point != null) {
                    points.add(new Point(Math.round(point.getX()), Math.round(point.getY())));
                }
            }
            barcode.cornerPoints = points.toArray(new Point[0]);
            synchronized (ids) {
                Integer id = ids.get(result.getText());
                if (id == null) {
                    id = ids.size();
                    ids.put(result.getText(), id);
                }
                barcodes.put(id, barcode);
            }
        }
        return barcodes;
    }

    private static byte[] turnClockwise(byte[] luminance, int width, int height) {
        byte[] turned = new byte[luminance.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + (height - 1 - y)] = luminance[y * width + x];
            }
        }
        return turned;
    }
}
