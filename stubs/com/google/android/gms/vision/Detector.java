// Stand-in for the detector base class of Play services' vision library: detects items in a
// frame, and hands the detections of camera frames to the processor set on it.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private MultiProcessor<T> processor;

    /** Detects the items in the frame, keyed by id. */
    public abstract SparseArray<T> detect(Frame frame);

    /** Sets where the detections of camera frames go. */
    public void setProcessor(MultiProcessor<T> processor) {
        this.processor = processor;
    }

    /** Always true. */
    public boolean isOperational() {
        return true;
    }

    /** Camera frames are no longer handed on. */
    public void release() {
        processor = null;
    }

    /** Called by the camera source for each frame: detects, then hands the result on. */
    void receiveFrame(Frame frame) {
        // Detects on the main looper; the real camera source uses a worker thread.
        SparseArray<T> items = detect(frame);
        MultiProcessor<T> target = processor;
        if (target != null) {
            target.receiveDetections(new Detections<T>(items));
        }
    }

    /** One frame's detections. */
    public static class Detections<T> {
        final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }
    }
}
