// Stand-in for the detector base class of Play services' vision library: detects items in a
// frame, and hands the detections of camera frames to the processor set on it.
package com.google.android.gms.e;

import android.util.SparseArray;

public abstract class b<T> {
    private d<T> processor;

    /** Detects the items in the frame, keyed by id. */
    public abstract SparseArray<T> a(c frame);

    /** Sets where the detections of camera frames go. */
    public void a(d<T> processor) {
        this.processor = processor;
    }

    /** Whether the detector is operational; always true. */
    public boolean b() {
        return true;
    }

    /** Releases the detector; camera frames are no longer handed on. */
    public void a() {
        processor = null;
    }

    /** Called by the camera source for each frame: detects, then hands the result on. */
    void receiveFrame(c frame) {
        SparseArray<T> items = a(frame);
        d<T> target = processor;
        if (target != null) {
            target.receiveDetections(new a<T>(items));
        }
    }

    /** One frame's detections. */
    public static class a<T> {
        final SparseArray<T> items;

        a(SparseArray<T> items) {
            this.items = items;
        }
    }
}
