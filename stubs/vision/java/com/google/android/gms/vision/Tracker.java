// Stand-in for Play services vision's com.google.android.gms.vision.Tracker, which is not served
// here: follows one detected item from frame to frame (see MultiProcessor).
package com.google.android.gms.vision;

public abstract class Tracker<T> {

    /** The item was first seen, with the id it keeps while in view. */
    public void onNewItem(int id, T item) {
    }

    /** The item is in the latest frame (also right after onNewItem). */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is not in the latest frame, but may come back. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone, or the processor was released. */
    public void onDone() {
    }
}
