package com.zallalin.aplication.template.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.face.Face;
import com.zallalin.aplication.template.UIApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * A view which renders a series of custom graphics to be overlayed on top of an associated preview
 * (i.e., the camera preview).  The creator can add graphics objects, update the objects, and remove
 * them, triggering the appropriate drawing and invalidation within the view.
 * <p>
 * Supports scaling and mirroring of the graphics relative the camera's preview properties.  The
 * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
 * to the full view size, and also mirrored in the case of the front-facing camera.
 * <p>
 * Associated {@link OverlayGraphic} items should use the following methods to convert to view coordinates
 * for the graphics that are drawn:
 * <ol>
 * <li>{@link OverlayGraphic#scaleX(float)} and {@link OverlayGraphic#scaleY(float)} adjust the size of
 * the supplied value from the preview scale to the view scale.</li>
 * <li>{@link OverlayGraphic#translateX(float)} and {@link OverlayGraphic#translateY(float)} adjust the
 * coordinate from the preview's coordinate system to the view coordinate system.</li>
 * </ol>
 */
public class GraphicOverlay extends View {
    /**
     * The lock guards the graphics set and the preview size and facing. onDraw reads them under
     * the same lock.
     */
    private final Object lock = new Object();
    private int previewWidth;
    private int previewHeight;
    /**
     * The scale stays 1 until both preview dimensions are non-zero.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * The default is front-facing, so x is mirrored until setCameraInfo says otherwise.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Set<OverlayGraphic> graphics = new HashSet<>();
    public int centerX, centerY;
    OnSwipeListener swipeListener;
    float downX, upX;

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Add
     * instances to the overlay using {@link GraphicOverlay#addGraphic(OverlayGraphic)}.
     */
    public static abstract class OverlayGraphic {
        private GraphicOverlay overlay;

        public OverlayGraphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Adjusts a horizontal value of the supplied value from the preview scale to the view
         * scale.
         */
        public float scaleX(float horizontal) {
            return horizontal * overlay.scaleX;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
         */
        public float scaleY(float vertical) {
            return vertical * overlay.scaleY;
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateX(float x) {
            // The front camera mirrors x. For example, with view width 1080, scaleX 2.25 and x =
            // 100, the result is 1080 - 225 = 855.
            if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateY(float y) {
            return scaleY(y);
        }

        public void invalidateOverlay() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The centre comes from the screen size, not the view size. getCenterFace measures against
        // it.
        centerX = (int)(UIApplication.screenWidth / 2.0f);
        centerY = (int)(UIApplication.screenHeight / 2.0f);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Removes a graphic from the overlay.
     */
    public void removeGraphic(OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Detects horizontal swipes and reports them to the swipe listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            // Returning true on DOWN keeps the later events of the gesture coming here.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX(0);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX(0);
                float deltaX = downX - upX;

                // A swipe needs horizontal travel over a quarter of the screen width, for example
                // more than 270 px on a 1080 px screen. Vertical motion is ignored, and downX >
                // upX counts as left.
                if (Math.abs(deltaX) > UIApplication.screenWidth / 4.0f) {

                    // left or right
                    if (downX > upX) {
                        if (swipeListener != null) {
                            swipeListener.onSwipeLeft();
                        }
                    }
                    else {
                        if (swipeListener != null) {
                            swipeListener.onSwipeRight();
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                return true;
            }
        }
        return true;
    }

    public interface OnSwipeListener {
        void onSwipeRight();
        void onSwipeLeft();
    }

    /**
     * Draws the face graphic closest to the center of the overlay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            if ((previewWidth != 0) && (previewHeight != 0)) {
                // The scale is recomputed on every draw. For example, a 1080x1920 canvas with a
                // 480x640 preview gives 2.25 and 3.0.
                scaleX = (float) canvas.getWidth() / (float) previewWidth;
                scaleY = (float) canvas.getHeight() / (float) previewHeight;
            }

            // Only one face is drawn, and all other graphics are ignored.
            FaceGraphic centerFace = getCenterFace();
            if (centerFace != null) {
                centerFace.drawFace(canvas);
            }
        }
    }

    /**
     * Picks the graphic whose face box centre is nearest, by Manhattan
     * distance, to centerX/centerY. A null face loses to any non-null one. Every graphic must be a
     * FaceGraphic, or the cast throws. Ties follow HashSet iteration order. Called under lock.
     */
    private FaceGraphic getCenterFace() {
        FaceGraphic centerFace = null;
        for (OverlayGraphic g : graphics) {
            if (centerFace == null) {
                centerFace = (FaceGraphic)g;
            }
            else {
                FaceGraphic fg = (FaceGraphic)g;
                Face chosen = centerFace.face;
                Face current = fg.face;
                if (chosen == null) {
                    centerFace = fg;
                    continue;
                }
                if (current == null) {
                    continue;
                }
                // centerFace's transform is used for both faces, since all graphics share one
                // overlay.
                float x1 = centerFace.translateX(chosen.getPosition().x + chosen.getWidth() / 2.0f);
                float y1 = centerFace.translateY(chosen.getPosition().y + chosen.getHeight() / 2.0f);
                float x2 = centerFace.translateX(current.getPosition().x + current.getWidth() / 2.0f);
                float y2 = centerFace.translateY(current.getPosition().y + current.getHeight() / 2.0f);

                if ((Math.abs(x1 - centerX) + Math.abs(y1 - centerY)) > (Math.abs(x2 - centerX) + Math.abs(y2 - centerY))) {
                    centerFace = fg;
                }
            }
        }

        return centerFace;
    }

    public void setSwipeListener(OnSwipeListener swipeListener){
        this.swipeListener = swipeListener;
    }

    /**
     * The argument is ignored, and the listener is always cleared.
     */
    public void clearSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = null;
    }
}
