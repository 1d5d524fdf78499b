// Stand-in for the face class of Play services' vision library: a face's box and its landmarks.
package com.google.android.gms.e.a;

import android.graphics.PointF;

import java.util.List;

public class a_2 {
    private final PointF topLeft;
    private final float width;
    private final float height;
    private final List<c> landmarks;

    a_2(PointF topLeft, float width, float height, List<c> landmarks) {
        this.topLeft = topLeft;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    /** Top-left corner of the box. */
    public PointF a() {
        return new PointF(topLeft.x, topLeft.y);
    }

    /** Width of the box. */
    public float b() {
        return width;
    }

    /** Height of the box. */
    public float c() {
        return height;
    }

    /** Landmarks. */
    public List<c> d() {
        return landmarks;
    }
}
