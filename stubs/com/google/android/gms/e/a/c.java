// Stand-in for the face landmark class of Play services' vision library: a point on a face and
// its type (4/10 the eyes, 6 the nose base, 5/11 the mouth corners).
package com.google.android.gms.e.a;

import android.graphics.PointF;

public class c {
    private final PointF position;
    private final int type;

    c(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    /** Position. */
    public PointF a() {
        return new PointF(position.x, position.y);
    }

    /** Type. */
    public int b() {
        return type;
    }
}
