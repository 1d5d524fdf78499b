// Stand-in for the frame class of Play services' vision library: a picture to run detection on,
// built from a Bitmap.
package com.google.android.gms.e;

import android.graphics.Bitmap;

public class c {
    private final Bitmap bitmap;

    private c(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The frame's bitmap, read by the detectors. */
    public Bitmap a() {
        return bitmap;
    }

    /** Builder. */
    public static class a {
        private Bitmap bitmap;

        public a a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public c a() {
            return new c(bitmap);
        }
    }
}
