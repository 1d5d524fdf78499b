// Stand-in for the face detector of Play services' vision library: the face is the bounding box
// of the pixels whose colour differs clearly from the top-left corner pixel, with landmarks at
// fixed shares of that box. One face at most, with id 0.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans every pixel once and widens a box around those that stand out from the corner pixel. The
 * box is dropped if it is narrower than minFaceSize times the frame width; otherwise it becomes
 * face 0, with landmarks placed at fixed shares of it.
 */
public class FaceDetector extends Detector<Face> {
    public static final int FAST_MODE = 0;
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    /** Per colour channel, the difference that counts as clearly different. */
    private static final int THRESHOLD = 40;

    private final float minFaceSize;

    private FaceDetector(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return faces;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Unlike the real detector, any shape on a plain background counts as a face, and a frame
        // where nothing differs from the corner gives none.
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

        List<Landmark> landmarks = new ArrayList<>();
        landmarks.add(landmark(Landmark.LEFT_EYE, left, top, boxWidth, boxHeight, 0.30f, 0.40f));
        landmarks.add(landmark(Landmark.RIGHT_EYE, left, top, boxWidth, boxHeight, 0.70f, 0.40f));
        landmarks.add(landmark(Landmark.NOSE_BASE, left, top, boxWidth, boxHeight, 0.50f, 0.62f));
        landmarks.add(landmark(Landmark.LEFT_MOUTH, left, top, boxWidth, boxHeight, 0.35f, 0.78f));
        landmarks.add(landmark(Landmark.RIGHT_MOUTH, left, top, boxWidth, boxHeight, 0.65f, 0.78f));
        faces.put(0, new Face(new PointF(left, top), boxWidth, boxHeight, landmarks));
        return faces;
    }

    private static Landmark landmark(int type, float left, float top, float w, float h, float sx, float sy) {
        return new Landmark(new PointF(left + sx * w, top + sy * h), type);
    }

    private static boolean differs(int p, int q) {
        return Math.abs(Color.red(p) - Color.red(q)) > THRESHOLD
                || Math.abs(Color.green(p) - Color.green(q)) > THRESHOLD
                || Math.abs(Color.blue(p) - Color.blue(q)) > THRESHOLD;
    }

    /** Only the smallest face changes detection; the other settings are ignored. */
    public static class Builder {
        private float minFaceSize = 0.1f;

        public Builder(Context context) {
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        /** Smallest face, as a share of the frame's width. */
        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(minFaceSize);
        }
    }
}
