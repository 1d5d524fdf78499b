// Stand-in for the face detector of Play services' vision library: the face is the bounding box
// of the pixels whose colour differs clearly from the top-left corner pixel, with landmarks at
// fixed shares of that box. One face at most, with id 0.
package com.google.android.gms.e.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class b extends com.google.android.gms.e.b<a_2> {
    /** Per colour channel, the difference that counts as clearly different. */
    private static final int THRESHOLD = 40;

    private final float minFaceSize;

    private b(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    @Override
    public SparseArray<a_2> a(com.google.android.gms.e.c frame) {
        SparseArray<a_2> faces = new SparseArray<>();
        Bitmap bitmap = frame.a();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return faces;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int back = pixels[0];
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                if (differs(pixels[row + x], back)) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return faces;
        }
        float boxWidth = right - left + 1;
        float boxHeight = bottom - top + 1;
        if (boxWidth < minFaceSize * w) {
            return faces;
        }

        List<c> landmarks = new ArrayList<>();
        landmarks.add(landmark(4, left, top, boxWidth, boxHeight, 0.30f, 0.40f));
        landmarks.add(landmark(10, left, top, boxWidth, boxHeight, 0.70f, 0.40f));
        landmarks.add(landmark(6, left, top, boxWidth, boxHeight, 0.50f, 0.62f));
        landmarks.add(landmark(5, left, top, boxWidth, boxHeight, 0.35f, 0.78f));
        landmarks.add(landmark(11, left, top, boxWidth, boxHeight, 0.65f, 0.78f));
        faces.put(0, new a_2(new PointF(left, top), boxWidth, boxHeight, landmarks));
        return faces;
    }

    private static c landmark(int type, float left, float top, float w, float h, float sx, float sy) {
        return new c(new PointF(left + sx * w, top + sy * h), type);
    }

    private static boolean differs(int p, int q) {
        return Math.abs(Color.red(p) - Color.red(q)) > THRESHOLD
                || Math.abs(Color.green(p) - Color.green(q)) > THRESHOLD
                || Math.abs(Color.blue(p) - Color.blue(q)) > THRESHOLD;
    }

    /** Builder. Only a(float), the smallest face, changes detection; the other settings are ignored. */
    public static class a {
        private float minFaceSize = 0.1f;

        public a(Context context) {
        }

        public a b(int setting) {
            return this;
        }

        public a c(int setting) {
            return this;
        }

        public a b(boolean setting) {
            return this;
        }

        public a a(int setting) {
            return this;
        }

        /** Smallest face, as a share of the frame's width. */
        public a a(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public a a(boolean setting) {
            return this;
        }

        public b a() {
            return new b(minFaceSize);
        }
    }
}
