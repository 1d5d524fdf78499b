// Stand-in for the tracker class of Play services' vision library: follows one detected item
// across frames. Every callback is empty by default.
package com.google.android.gms.vision;

public class Tracker<T> {

    /** A new item with this id was detected. */
    public void onNewItem(int id, T item) {
    }

    /** The item was detected again in this frame. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item was not detected in this frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone for good. */
    public void onDone() {
    }
}
