/*
 * Drives StickersArea with hand-built multi-pointer events. Before each test an editor opens on a
 * plain white 480x640 picture, so the area starts empty, and updateEyes(1) adds one eyes sticker,
 * kept in eyes. send turns x,y pairs into one event with pointer ids from 0 upward and dispatches
 * it to the area. The tests read the sticker's centre, scale and rotation after each gesture.
 */
package com.zallalin.aplication.template.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.EditorActivity;
import com.zallalin.aplication.template.helpers.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules of moving a sticker in the editor: TouchController's gestures and StickersArea's
 * limits and hit tests.
 */
public class StickerTouchTest extends AppTest {
    private StickersArea area;
    private StickersArea.Sticker eyes;

    @Before
    public void eyesOnAPlainPicture() {
        Bitmap plain = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        SharedState.getInstance().previewBitmap = plain;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().windowFocusChanged(true).get();
        area = editor.findViewById(R.id.stickersArea);
        drawn(area);
        area.updateEyes(1);
        eyes = area.stickers.get(0);
    }

    private boolean send(int action, float... xy) {
        // Each pointer takes two numbers, so an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and the
        // precisions are 1; the result tells whether the area took the event.
        return area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsTheTouchedSticker() {
        float x = eyes.centerX, y = eyes.centerY;
        send(MotionEvent.ACTION_DOWN, x, y);
        // A move of (20, 10) must shift the centre by the same amount.
        send(MotionEvent.ACTION_MOVE, x + 20, y + 10);
        send(MotionEvent.ACTION_UP, x + 20, y + 10);
        assertEquals(x + 20, eyes.centerX, 0.01);
        assertEquals(y + 10, eyes.centerY, 0.01);
    }

    @Test
    public void twoFingersScaleAndTurnWithoutAJump() {
        float x = eyes.centerX, y = eyes.centerY, scale = eyes.scaleX;
        send(MotionEvent.ACTION_DOWN, x, y);
        // The pointer index 1 is shifted into the action bits; the second finger lands 20 px to
        // the right.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 20, y);
        assertEquals("a second finger does not move it", x, eyes.centerX, 0.01);
        // The second finger goes twice as far, now straight below the first.
        send(MotionEvent.ACTION_MOVE, x, y, x, y + 40);
        // The finger gap grows from 20 to 40, which doubles the scale, and its angle turns from 0
        // to straight down, which is a rotation of pi/2.
        assertEquals(2 * scale, eyes.scaleX, 0.01);
        assertEquals(Math.PI / 2, eyes.rotation, 0.01);

        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x, y + 40);
        // Once the second finger lifts, moving the first finger 5 px drags the sticker, and the
        // scale stays at its doubled value.
        send(MotionEvent.ACTION_MOVE, x + 5, y, x, y + 40);
        assertEquals("the first finger drags on from there", 2 * scale, eyes.scaleX, 0.01);
    }

    @Test
    public void movesPastTheEdgeOrScalesOutOfRangeAreRefused() {
        float x = eyes.centerX, y = eyes.centerY, scale = eyes.scaleX;
        send(MotionEvent.ACTION_DOWN, x, y);
        // A move of the full area width would push the centre out, so it is refused and the centre
        // stays put.
        send(MotionEvent.ACTION_MOVE, x + area.getWidth(), y);
        assertEquals(x, eyes.centerX, 0.01);

        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 10, y);
        // The gap goes from 10 to 50 / scale, a factor of 5 / scale, which makes the new scale 5;
        // that is over 4, so it is refused.
        send(MotionEvent.ACTION_MOVE, x, y, x + 10 * 5 / scale, y);
        assertEquals("over 4", scale, eyes.scaleX, 0.01);
        // Shrinking the gap to 0.05 would drop the scale under 0.1, so the scale stays unchanged.
        send(MotionEvent.ACTION_MOVE, x, y, x + 0.05f, y);
        assertEquals("under 0.1", scale, eyes.scaleX, 0.01);
    }

    @Test
    public void aTransparentPixelPicksNothingAndTheTopStickerWins() {
        // The nose is added after the eyes and centred at the same x, so it lies above them.
        area.updateNose(1);
        StickersArea.Sticker nose = area.stickers.get(1);
        assertEquals(eyes.centerX, nose.centerX, 0);

        // The eyes' corner lies outside their oval.
        send(MotionEvent.ACTION_DOWN, eyes.left + 1, eyes.top + 1);
        // A drag that starts on a transparent pixel moves nothing, so the eyes stay centred.
        send(MotionEvent.ACTION_MOVE, eyes.left + 31, eyes.top + 1);
        assertEquals(area.getWidth() / 2, eyes.centerX, 1);

        // A touch at the shared centre picks the nose, the sticker on top, which moves 10 px while
        // the eyes stay; the nose is also the last image.
        send(MotionEvent.ACTION_UP, eyes.centerX, eyes.centerY);
        send(MotionEvent.ACTION_DOWN, eyes.centerX, eyes.centerY);
        send(MotionEvent.ACTION_MOVE, eyes.centerX + 10, eyes.centerY);
        assertEquals(area.getWidth() / 2 + 10, nose.centerX, 1);
        assertEquals(area.getWidth() / 2, eyes.centerX, 1);
        assertSame(nose, area.getLastImage());
    }
}
