// Stand-in for the multi-processor of Play services' vision library: keeps one tracker per
// detected item id, made by a factory, and tells each tracker when its item appears, updates and
// is gone.
package com.google.android.gms.e;

import android.util.SparseArray;

public class d<T> {
    private final b<T> factory;
    private final SparseArray<e<T>> trackers = new SparseArray<>();

    private d(b<T> factory) {
        this.factory = factory;
    }

    /** Called by the detector with one frame's detections. */
    void receiveDetections(com.google.android.gms.e.b.a<T> detections) {
        SparseArray<T> items = detections.items;
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            e<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.a(item);
                trackers.put(id, tracker);
                tracker.a(id, item);
            }
            tracker.a(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                e<T> tracker = trackers.valueAt(i);
                trackers.removeAt(i);
                tracker.a(detections);
                tracker.a();
            }
        }
    }

    /** Builder. */
    public static class a<T> {
        private final b<T> factory;

        public a(b<T> factory) {
            this.factory = factory;
        }

        public d<T> a() {
            return new d<T>(factory);
        }
    }

    /** Makes the tracker for a newly detected item. */
    public interface b<T> {
        e<T> a(T item);
    }
}
