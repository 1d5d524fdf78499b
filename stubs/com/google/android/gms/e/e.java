// Stand-in for the tracker class of Play services' vision library: follows one detected item
// across frames. Every callback is empty by default.
package com.google.android.gms.e;

public class e<T> {

    /** A new item with this id was detected. */
    public void a(int id, T item) {
    }

    /** The item was detected again in this frame. */
    public void a(b.a<T> detections, T item) {
    }

    /** The item was not detected in this frame. */
    public void a(b.a<T> detections) {
    }

    /** The item is gone for good. */
    public void a() {
    }
}
