// Stand-in for Play services vision's com.google.android.gms.vision.barcode.Barcode, which is not
// served here: one barcode found in a frame, its value and where it is in the upright frame.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {

    /** The decoded value, as it is to be shown. */
    public String displayValue;

    /** The points ZXing located the barcode by, in upright frame coordinates. */
    public Point[] cornerPoints;

    public Rect getBoundingBox() {
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }
}
