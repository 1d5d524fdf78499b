/*
 * Draws eye, nose, mouth and head bitmaps onto one detected face inside a GraphicOverlay. The
 * constructor takes the next colour in a rotating palette and loads drawable resources named from
 * the SharedState selections. The bitmaps and their aspect ratios are static, so every instance
 * draws the set loaded most recently. setFace stores the detector's face and landmark points and
 * asks for a redraw. The overlay's onDraw calls drawFace, which turns preview points into view
 * points with translateX and translateY, rebuilds the four matrices on odd frames, and on every
 * frame draws with whichever matrices are current.
 */
package com.zallalin.aplication.template.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.Log;

import com.google.android.gms.vision.face.Face;
import com.zallalin.aplication.template.helpers.BitmapUtils;
import com.zallalin.aplication.template.helpers.SharedState;

/**
 * Graphic that draws eye, nose, mouth and head bitmaps over a face within an associated
 * graphic overlay view.
 */
public class FaceGraphic extends GraphicOverlay.OverlayGraphic {

    private Paint fillPaint;
    private Paint textPaint;
    private Paint strokePaint;
    private PointF leftEye, rightEye, nose, leftMouth, rightMouth;
    /**
     * GraphicOverlay reads this field directly when it picks the face nearest the centre.
     */
    public volatile Face face;
    private Paint bitmapPaint = new Paint();
    GraphicOverlay overlay;
    private int faceId;
    /**
     * Holds the resource id from whichever load method ran last.
     */
    private int resourceId;
    /**
     * Width over height of each loaded bitmap, used to derive a height from a computed width.
     */
    private static float eyesRatio, noseRatio, headRatio, mouthRatio;
    /**
     * Kept per instance between frames so even frames can reuse them.
     */
    private Matrix eyesMatrix = new Matrix(), noseMatrix = new Matrix(), headMatrix = new Matrix(), mouthMatrix = new Matrix();

    private static Bitmap eyesBitmap, noseBitmap, headBitmap, mouthBitmap;

    private static final int COLOR_CHOICES[] = {
        Color.BLUE,
        Color.CYAN,
        Color.GREEN,
        Color.MAGENTA,
        Color.RED,
        Color.WHITE,
        Color.YELLOW
    };
    /**
     * Static, so successive graphics cycle through the colours; it increments before use, so the
     * first graphic gets CYAN and the seventh wraps to BLUE.
     */
    private static int mCurrentColorIndex = 0;

    /**
     * Public constructor for new face graphics
     */
    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        // Clearing all four leaves a part undrawn unless it is selected again below, e.g. a head
        // selection of 0 keeps headBitmap null.
        eyesBitmap = noseBitmap = headBitmap = mouthBitmap = null;


        this.overlay = overlay;

        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        fillPaint = new Paint();
        fillPaint.setColor(selectedColor);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(40.0f);

        strokePaint = new Paint();
        strokePaint.setColor(selectedColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);

        // The eyes always load, and the other parts load only for positive values.
        loadEyes(SharedState.selectedEyes);
        if (SharedState.selectedHead > 0) loadHead(SharedState.selectedHead);
        if (SharedState.selectedNose > 0) loadNose(SharedState.selectedNose);
        if (SharedState.selectedMouth > 0) loadMouth(SharedState.selectedMouth);
    }

    /**
     * Looks up the drawable by name, e.g. 3 gives "eyes_3"; the ratio changes only when a bitmap
     * comes back, so otherwise the old ratio stays.
     */
    public void loadEyes(int eyes) {
        resourceId = overlay.getResources().getIdentifier("eyes_" + eyes, "drawable", overlay.getContext().getPackageName());
        eyesBitmap = BitmapUtils.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (eyesBitmap != null) eyesRatio = (float)eyesBitmap.getWidth() / eyesBitmap.getHeight();
    }

    /**
     * Same lookup as loadEyes, with the prefix "nose_".
     */
    public void loadNose(int nose) {
        resourceId = overlay.getResources().getIdentifier("nose_" + nose, "drawable", overlay.getContext().getPackageName());
        noseBitmap = BitmapUtils.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (noseBitmap != null) noseRatio = (float)noseBitmap.getWidth() / noseBitmap.getHeight();
    }

    /**
     * Same lookup as loadEyes, with the prefix "head_".
     */
    public void loadHead(int head) {
        resourceId = overlay.getResources().getIdentifier("head_" + head, "drawable", overlay.getContext().getPackageName());
        headBitmap = BitmapUtils.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (headBitmap != null) headRatio = (float)headBitmap.getWidth() / headBitmap.getHeight();
    }

    /**
     * Same lookup as loadEyes, with the prefix "mouth_".
     */
    public void loadMouth(int mouth) {
        resourceId = overlay.getResources().getIdentifier("mouth_" + mouth, "drawable", overlay.getContext().getPackageName());
        mouthBitmap = BitmapUtils.decodeSampledResource(overlay.getResources(), resourceId, 500, 500);
        if (mouthBitmap != null) mouthRatio = (float)mouthBitmap.getWidth() / mouthBitmap.getHeight();
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    /**
     * Synchronized with drawFace so a draw never sees half-updated points; resetting swapped lets
     * the new points be swapped once for the back camera.
     */
    public synchronized void setFace(Face face, PointF leftEye, PointF rightEye, PointF nose, PointF leftMouth, PointF rightMouth) {
        this.face = face;
        this.swapped = false;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.nose = nose;
        this.leftMouth = leftMouth;
        this.rightMouth = rightMouth;
        invalidateOverlay();
    }

    /**
     * Counts drawFace calls that had a face, and its parity decides whether the matrices are
     * rebuilt.
     */
    int frameCount = 0;
    private boolean swapped = false;

    public synchronized void drawFace(Canvas canvas) {

        // A local copy so that the whole draw uses one face even if setFace replaces the field
        // meanwhile.
        Face currentFacePosition = face;
        if (currentFacePosition == null) {
            return;
        }
        frameCount++;

        // Matrices are rebuilt only on odd frames, and even frames redraw with the last matrices.
        // The swap writes back to the fields, once for each setFace, so later odd frames keep the
        // swapped pair.
        if (frameCount % 2 == 1 && SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK && !swapped) {
            swapped = true;
            PointF tmp = leftEye;
            leftEye = rightEye;
            rightEye = tmp;

            tmp = leftMouth;
            leftMouth = rightMouth;
            rightMouth = tmp;
        }

        // Needs the bitmap and both eye points; on even frames it redraws with the matrix from the
        // last odd frame.
        if (eyesBitmap != null && rightEye != null && leftEye != null) {
            if (frameCount % 2 == 1) {
                drawEyes(new PointF(translateX(leftEye.x), translateY(leftEye.y)), new PointF(translateX(rightEye.x), translateY(rightEye.y)));
            }
            canvas.drawBitmap(eyesBitmap, eyesMatrix, bitmapPaint);
        }

        if (noseBitmap != null && nose != null) {
            if (frameCount % 2 == 1) {
                drawNose(new PointF(translateX(nose.x), translateY(nose.y)), currentFacePosition);
            }
            canvas.drawBitmap(noseBitmap, noseMatrix, bitmapPaint);
        }


        if (mouthBitmap != null && rightMouth != null && leftMouth != null) {
            if (frameCount % 2 == 1) {
                drawMouth(new PointF(translateX(leftMouth.x), translateY(leftMouth.y)), new PointF(translateX(rightMouth.x), translateY(rightMouth.y)));
            }
            canvas.drawBitmap(mouthBitmap, mouthMatrix, bitmapPaint);
        }

        // The head needs only its bitmap, because it is placed from the face box.
        if (headBitmap != null) {
            if (frameCount % 2 == 1) {
                drawHead(currentFacePosition);
            }

            canvas.drawBitmap(headBitmap, headMatrix, bitmapPaint);
        }
    }

    /**
     * Last measured landmark distance, overwritten by both drawEyes and drawMouth.
     */
    int distance;

    /**
     * Pre-concatenation applies the steps in reverse: the bitmap is first scaled to width by
     * height, then rotated about (realLeft, realTop), then translated.
     */
    private void drawEyes(PointF leftEye, PointF rightEye) {
        eyesMatrix.reset();

        distance = distance(leftEye.x, leftEye.y, rightEye.x, rightEye.y);

        // Example: eyes 104 px apart give width 400; with ratio 2 the height is 200, realLeft is
        // 152, realTop is 104, and the x shift is leftEye.x minus 258.4.
        int width = (int)(distance / 0.26f);
        int height = (int)(width / eyesRatio);

        float realLeft = width * 0.38f;
        float realTop  = height * 0.52f;

        eyesMatrix.setTranslate((float) (leftEye.x - realLeft*1.7), leftEye.y - realTop);
        eyesMatrix.preRotate(angle(leftEye, rightEye)+90f, realLeft, realTop);
        eyesMatrix.preScale((float)width / (float)eyesBitmap.getWidth(), (float)height / (float)eyesBitmap.getHeight());
    }

    private void drawNose(PointF noseCoordinates, Face currentFacePosition) {
        noseMatrix.reset();

        // The nose width is the scaled face width, and it is centred on the nose point.
        int width = (int) scaleX(currentFacePosition.getWidth());
        int height = (int) (width / noseRatio);

        float realLeft = width * 0.5f;
        float realTop  = height * 0.5f;

        noseMatrix.setTranslate(noseCoordinates.x - realLeft, noseCoordinates.y - realTop);

        // The rotation uses the preview-space eye fields, not translated points. The sign flips
        // with the camera's facing.
        if (leftEye != null && rightEye != null) {
            if (SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                noseMatrix.preRotate(angle(leftEye, rightEye) + 90f, realLeft, realTop);
            }
            else {
                noseMatrix.preRotate(-angle(leftEye, rightEye) + 90f, realLeft, realTop);
            }
        }

        Log.i("MojTag", width + "");

        noseMatrix.preScale((float)width / (float)noseBitmap.getWidth(), (float)height / (float)noseBitmap.getHeight());
    }

    private void drawHead(Face currentFacePosition) {
        headMatrix.reset();

        // Centre of the face box in view coordinates, which is also the pivot for the head
        // rotation.
        float x = translateX(currentFacePosition.getPosition().x + currentFacePosition.getWidth() / 2.0f);
        float y = translateY(currentFacePosition.getPosition().y + currentFacePosition.getHeight() / 2.0f);

        float tx = scaleX(currentFacePosition.getWidth() / 2.0f);
        float ty = scaleY(currentFacePosition.getHeight() / 2.0f);

        // The head width is 1.6 times the scaled face width, so 250 gives 400.
        int width  = (int) (scaleX(currentFacePosition.getWidth()) / 0.625f);
        int height = (int) (width / headRatio);

        // Centres the bitmap horizontally and puts its bottom edge on the face centre; a 400x300
        // head starts at (x-200, y-300).
        headMatrix.setTranslate(x - (width / 2), y - height);

        if (leftEye != null && rightEye != null) {
            if (SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // postRotate turns the image after it has been placed, about the face centre; the
                // sign depends on the camera facing.
                headMatrix.postRotate(-angle(leftEye, rightEye) - 90f, x, y);
            } else {
                headMatrix.postRotate(-angle(leftEye, rightEye) + 90f, x, y);
            }
        }

        // preScale makes the scaling happen before the translation and rotation.
        headMatrix.preScale((float) width / headBitmap.getWidth(), (float) height / headBitmap.getHeight());
    }

    private void drawMouth(PointF leftMouth, PointF rightMouth) {
        mouthMatrix.reset();

        distance = distance(leftMouth.x, leftMouth.y, rightMouth.x, rightMouth.y);

        // Example: mouth corners 72 px apart give width 200; with ratio 4 the height is 50,
        // realLeft is 66, realTop is 10.25, and the x shift is leftMouth.x minus 132.
        int width = (int)(distance / 0.36f);
        int height = (int)(width / mouthRatio);

        float realLeft = width * 0.33f;
        float realTop  = height * 0.205f;

        mouthMatrix.setTranslate( leftMouth.x - realLeft*2, leftMouth.y - realTop);
        mouthMatrix.preRotate(angle(leftMouth, rightMouth)+90, realLeft, realTop);
        mouthMatrix.preScale((float)width / (float)mouthBitmap.getWidth(), (float)height / (float)mouthBitmap.getHeight());
    }

    /**
     * Euclidean distance, truncated to an int.
     */
    private int distance(float x, float y, float x2, float y2) {
        return(int)(Math.sqrt((float) Math.pow(x-x2, 2) + (float) Math.pow(y-y2, 2)));
    }


    /**
     * Direction from lhs to rhs plus 90 degrees, in [0, 360): rhs directly right of lhs gives 90,
     * and directly left gives 270.
     */
    public float angle(PointF lhs, PointF rhs) {
        float angle = (float) Math.toDegrees((float) ((float) Math.atan2(rhs.y - lhs.y, rhs.x - lhs.x) + Math.PI/2));

        if(angle < 0){
            angle += 360;
        }

        return angle;
    }


}
