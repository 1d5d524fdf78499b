/*
 * Checks the editor screen. openEditor places a photo in SharedState.previewBitmap, builds
 * EditorActivity with window focus and draws its StickersArea, so the area has a size and its
 * first stickers. sticker finds a sticker by type; the tests use 1 for eyes, 2 for a head and 3
 * for a nose. The tests cover parts placed on a detected face, the no-face message with centred
 * parts, prev and next swapping a sticker in place, and a touch choosing the category. Done writes
 * SharedState.shareBitmap and starts ShareActivity.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.customComponents.StickersArea;
import com.zallalin.aplication.template.helpers.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EditorTest extends AppTest {
    /**
     * Colour found inside the face band of the finished picture, which shows that the photo itself
     * is still under the stickers.
     */
    static final int SKIN = Color.rgb(120, 80, 60);
    static final int EYES_1 = Color.rgb(30, 90, 230);

    private EditorActivity editor;
    private StickersArea area;

    /** The editor as CameraActivity opens it, once its photo is drawn. */
    private void openEditor(Bitmap photo) {
        SharedState.getInstance().previewBitmap = photo;
        editor = Robolectric.buildActivity(EditorActivity.class).setup().windowFocusChanged(true).get();
        area = editor.findViewById(R.id.stickersArea);
        drawn(area);
    }

    /**
     * Returns the first sticker of the type in list order, or null when there is none, as after a
     * failed detection.
     */
    private StickersArea.Sticker sticker(int type) {
        for (StickersArea.Sticker sticker : area.stickers) {
            if (sticker.type == type) {
                return sticker;
            }
        }
        return null;
    }

    @Test
    public void partsGoOnTheFaceAndDoneSharesTheFinishedPicture() {
        // With head 1 selected before opening, a head sticker is placed along with the eyes.
        SharedState.selectedHead = 1;
        openEditor(faceOnPlain(480, 640, 140, 180, 340, 440));
        // The 480x640 photo is fitted into the area and centred vertically. For an area of
        // 480x800, scale = min(1, 1.25) = 1, faceTop = (800 - 640) / 2 + 180 = 260 and faceBottom
        // = 520, which is the face's 260 px band.
        float scale = Math.min(area.getWidth() / 480f, area.getHeight() / 640f);
        float faceTop = (area.getHeight() - 640 * scale) / 2 + 180 * scale;
        float faceBottom = faceTop + 260 * scale;

        StickersArea.Sticker eyes = sticker(1), head = sticker(2);
        // The face spans x 140 to 340, whose middle is x 240 of the 480 px photo, so the eyes land
        // at the area's centre within 2 px.
        assertEquals(area.getWidth() / 2f, eyes.centerX, 2);
        assertTrue("eyes at eye height", eyes.centerY > faceTop && eyes.centerY < (faceTop + faceBottom) / 2);
        assertTrue("head above them", head.centerY < eyes.centerY);

        editor.findViewById(R.id.done).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Bitmap finished = SharedState.getInstance().shareBitmap;
        assertTrue("the photo", hasColour(finished, SKIN, 0, (int) faceTop, finished.getWidth(), (int) faceBottom));
        assertTrue("the eyes", hasColour(finished, EYES_1, 0, 0, finished.getWidth(), finished.getHeight()));
    }

    @Test
    public void withoutAFaceTheMessageShowsAndTheControlsAddPartsInTheMiddle() {
        Bitmap plain = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        openEditor(plain);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.recoqnitionFailed), shadowOf(message).getMessage().toString());
        // Without a face no part is placed until a control is used.
        assertEquals(0, area.stickers.size());

        // Noses then next takes the nose from 0 to 1; with no face to anchor to, the new sticker
        // sits at the area's centre.
        editor.findViewById(R.id.noses_btn).performClick();
        editor.findViewById(R.id.next_btn).performClick();
        assertEquals(1, SharedState.selectedNose);
        StickersArea.Sticker nose = sticker(3);
        assertEquals(area.getWidth() / 2, nose.centerX, 1);
        assertEquals(area.getHeight() / 2, nose.centerY, 1);
    }

    @Test
    public void prevAndNextSwapTheStickerInPlace() {
        openEditor(faceOnPlain(480, 640, 140, 180, 340, 440));
        StickersArea.Sticker eyes = sticker(1);
        // The old bitmap and bounds are kept so the swap can be checked against them.
        Bitmap before = eyes.bitmap;
        float x = eyes.centerX, y = eyes.centerY, right = eyes.right;

        // Next takes the eyes from 1 to 2; the same single sticker gets a new bitmap and keeps its
        // centre.
        editor.findViewById(R.id.next_btn).performClick();
        assertEquals(2, SharedState.selectedEyes);
        assertEquals(1, area.stickers.size());
        assertNotSame(before, sticker(1).bitmap);
        assertEquals(x, sticker(1).centerX, 0);
        assertEquals(y, sticker(1).centerY, 0);
        // eyes_2 is the smaller part: the bounds shrink with it, so a touch at the old edge is
        // tested against the new picture and misses it.
        assertTrue(sticker(1).right < right);
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, right - 2, y));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, right - 2, y));
        // The tap above selected nothing, so next still steps the eyes, and it wraps from 2 to 0.
        editor.findViewById(R.id.next_btn).performClick();
        assertEquals("wraps round", 0, SharedState.selectedEyes);
    }

    @Test
    public void touchingAStickerMakesItsCategoryTheOneThatSteps() {
        SharedState.selectedHead = 1;
        openEditor(faceOnPlain(480, 640, 140, 180, 340, 440));
        StickersArea.Sticker head = sticker(2);
        // A tap on the head's centre selects the head category and lights its button.
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, head.centerX, head.centerY));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, head.centerX, head.centerY));
        assertEquals(2, SharedState.selectedCategory);
        assertEquals(1f, editor.findViewById(R.id.heads_btn).getAlpha(), 0);

        // Next takes the head from 1 to 2 and keeps the same sticker object, so the part is
        // swapped in place.
        editor.findViewById(R.id.next_btn).performClick();
        assertEquals(2, SharedState.selectedHead);
        assertSame(head, sticker(2));
    }
}
