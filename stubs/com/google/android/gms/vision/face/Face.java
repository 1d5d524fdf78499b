// Stand-in for the face class of Play services' vision library: a face's box and its landmarks.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face {
    private final PointF topLeft;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    Face(PointF topLeft, float width, float height, List<Landmark> landmarks) {
        this.topLeft = topLeft;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    /** Top-left corner of the box. */
    public PointF getPosition() {
        return new PointF(topLeft.x, topLeft.y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
