/*
 * Turns a stream of MotionEvents into calls on a StickerTouchListener. A first finger down asks
 * the listener which sticker is under it and selects that sticker. Every change in finger count
 * takes a snapshot of the touch points and of the sticker's transform. Each move then rebuilds the
 * transform from those snapshots and hands it back. The controller keeps only the selected item
 * and four objects reused on every event, so it allocates nothing per touch. It reads and changes
 * stickers only through the listener's four methods.
 */
package com.zallalin.aplication.template.customComponents;

import android.view.MotionEvent;

/**
 * Turns touches into sticker moves: one finger drags, two fingers also scale (their distance) and
 * turn (their direction, in radians). Every move is worked out from where the gesture began, and a
 * finger going down or up begins it again from the sticker's current state.
 */
public class TouchController<T> {

    public interface StickerTouchListener {
        Object hitTestSticker(TouchEvent event);
        void selectSticker(Object item, TouchEvent event);
        void reportTransform(Object item, TransformCallback callback);
        boolean transformSticker(Object item, TransformCallback callback, TouchEvent event);
    }

    private StickerTouchListener listener;
    private Object selected;
    /**
     * event holds the points of the event being handled; start holds them as they were when the
     * gesture last began.
     */
    private TouchEvent event = new TouchEvent();
    private TouchEvent start = new TouchEvent();
    /**
     * The listener fills startTransform at each begin. transform is rewritten on every move and
     * passed to transformSticker, and the next move overwrites it.
     */
    private TransformCallback startTransform = new TransformCallback();
    private TransformCallback transform = new TransformCallback();

    public TouchController(StickerTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Returns whether the event was used, that is whether a sticker is being moved.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                event.set(motionEvent, -1);
                // A miss gives null, and null still goes to selectSticker so the listener can
                // clear its selection. Moves are then ignored until the next down.
                selected = listener.hitTestSticker(event);
                listener.selectSticker(selected, event);
                begin();
                return selected != null;

            case MotionEvent.ACTION_POINTER_DOWN:
                event.set(motionEvent, -1);
                // Restarting here makes midpoint, distance and angle compare against where both
                // fingers were when the second one landed, not against the first finger alone.
                begin();
                return selected != null;

            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger is left out, so the remaining one carries on.
                event.set(motionEvent, motionEvent.getActionIndex());
                begin();
                return selected != null;

            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                event.set(motionEvent, -1);
                move();
                // The result of transformSticker is not used; a move counts as used whenever a
                // sticker is selected.
                listener.transformSticker(selected, transform, event);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean used = selected != null;
                // Only the local selection is dropped; the listener gets no call when the last
                // finger lifts.
                selected = null;
                return used;
        }
        return false;
    }

    /**
     * The points and the transform are taken at the same moment, so move can work from absolute
     * offsets and small errors do not build up from one move to the next.
     */
    private void begin() {
        start.copyFrom(event);
        if (selected != null) {
            listener.reportTransform(selected, startTransform);
        }
    }

    private void move() {
        TransformCallback s = startTransform;
        // Example: a sticker at posX 100 dragged from x 50 to x 80 gets x = 100 + 80 - 50 = 130.
        float x = s.posX + event.getX() - start.getX();
        float y = s.posY + event.getY() - start.getY();
        float scale = s.scale, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
        // Two fingers that were down from the gesture's start: x and y follow their midpoint.
        if (event.count > 1 && start.count > 1) {
            x = s.posX + event.midX() - start.midX();
            y = s.posY + event.midY() - start.midY();
            // A zero start distance (both fingers on one point) would divide by zero, so the scale
            // then stays as it was.
            if (start.distance() > 0) {
                // Example: fingers 100 px apart at the start and 150 px apart now give a factor of
                // 1.5, so a scale of 2 becomes 3.
                float factor = event.distance() / start.distance();
                if (s.updateScale) {
                    scale = s.scale * factor;
                }
                if (s.updateScaleXY) {
                    scaleX = s.scaleX * factor;
                    scaleY = s.scaleY * factor;
                }
            }
            if (s.updateAngle) {
                // The turn is how far the line from the first finger to the second has rotated
                // since the start, added to the starting angle.
                angle = s.angle + event.angle() - start.angle();
            }
        }
        // The flags pass through unchanged, so the listener can tell which values it allowed to
        // change.
        transform.set(x, y, s.updateScale, scale, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
    }

    /**
     * Where the first two fingers are.
     */
    public static class TouchEvent {
        private float[] xs = new float[2];
        private float[] ys = new float[2];
        private int count;

        /**
         * A skipIndex of -1 skips nothing. Only the first two pointers that remain are kept, so a
         * third finger is ignored. With a single finger, xs[1] and ys[1] keep old values, and
         * every use of them in move is guarded by count.
         */
        void set(MotionEvent motionEvent, int skipIndex) {
            count = 0;
            for (int i = 0; i < motionEvent.getPointerCount() && count < 2; i++) {
                if (i != skipIndex) {
                    xs[count] = motionEvent.getX(i);
                    ys[count] = motionEvent.getY(i);
                    count++;
                }
            }
        }

        /**
         * Values are copied into this object's own arrays rather than shared, because event is
         * overwritten on the next touch.
         */
        public void copyFrom(TouchEvent other) {
            count = other.count;
            xs[0] = other.xs[0]; xs[1] = other.xs[1];
            ys[0] = other.ys[0]; ys[1] = other.ys[1];
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        float midX() {
            return (xs[0] + xs[1]) / 2;
        }

        float midY() {
            return (ys[0] + ys[1]) / 2;
        }

        float distance() {
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        float angle() {
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }
    }

    /**
     * A sticker's centre, scale and angle (radians), and which of them a gesture may change.
     */
    public static class TransformCallback {
        private float posX, posY, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float posX, float posY, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.posX = posX;
            this.posY = posY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
