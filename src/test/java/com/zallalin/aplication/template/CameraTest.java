/*
 * Drives the camera screen under Robolectric, with state shared through the static fields of
 * SharedState. openCamera registers one back and one front camera with the shadow camera and
 * grants the camera permission. It then builds CameraActivity with window focus and calls
 * surfaceCreated on the preview's fake holder so the camera can start, and lets queued work run.
 * The tests check the permission request and its denial dialog, the face overlay, and the part
 * buttons, swipes and camera swap that step SharedState. They also check capture from the button
 * and the volume key, and the back button.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.app.AlertDialog;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.helpers.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

public class CameraTest extends AppTest {
    /**
     * Colour of the first eyes part; finding it in a drawn view is how the tests tell that the
     * eyes were painted.
     */
    static final int EYES_1 = Color.rgb(30, 90, 230);

    /** The camera screen with permission, once its preview surface exists. */
    public static CameraActivity openCamera() {
        // Clearing first keeps entries from an earlier call out of the list, so id 0 is always the
        // back camera and id 1 the front one.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Granting before the build lets the screen start its camera at once instead of asking,
        // unlike the permission tests below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().windowFocusChanged(true).get();
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder does not create a surface by itself, so every callback registered on it
        // is told here by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Gives work posted during start-up 100 ms of looper time before the screen is handed to
        // the test.
        idleFor(100);
        return camera;
    }

    @Test
    public void withoutPermissionItAsksAndADenialClosesTheScreen() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // 2 is the request code the screen asks with, and the result below is delivered with that
        // same code.
        assertEquals(2, shadowOf(camera).getLastRequestedPermission().requestCode);

        // The refusal is passed straight to the callback, as the system would pass it after the
        // user refuses.
        camera.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        // The screen only finishes once the dialog's positive button is pressed and the queued
        // work has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void afterAnEarlierDenialItAsksAgain() {
        // Even with the rationale flag set, the screen still sends the request with code 2 rather
        // than only explaining.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(2, shadowOf(camera).getLastRequestedPermission().requestCode);
    }

    @Test
    public void previewDrawsThePartsOverTheFaceAndTheControlsStepThem() throws Exception {
        // The frame is 480x640 with the face box from (140, 180) to (340, 440).
        cameraSees(faceOnPlain(480, 640, 140, 180, 340, 440));
        CameraActivity camera = openCamera();
        View overlay = camera.findViewById(R.id.faceOverlay);
        assertTrue("the eyes are drawn", hasColour(drawn(overlay), EYES_1, 0, 0, overlay.getWidth(), overlay.getHeight()));

        View eyes = camera.findViewById(R.id.eyes_btn), noses = camera.findViewById(R.id.noses_btn);
        for (int id : new int[]{R.id.eyes_btn, R.id.noses_btn, R.id.heads_btn, R.id.lips_btn}) {
            assertEquals(View.VISIBLE, camera.findViewById(id).getVisibility());
            assertNotNull(((ImageView) camera.findViewById(id)).getDrawable());
        }
        // The button of the selected category is at full alpha and the others at half; eyes start
        // selected.
        assertEquals(1f, eyes.getAlpha(), 0);
        assertEquals(.5f, noses.getAlpha(), 0);

        noses.performClick();
        assertEquals(1, SharedState.selectedCategory);
        assertEquals(1f, noses.getAlpha(), 0);
        camera.findViewById(R.id.next_btn).performClick();
        assertEquals(1, SharedState.selectedNose);
        camera.findViewById(R.id.prev_btn).performClick();
        camera.findViewById(R.id.prev_btn).performClick();
        assertEquals("wraps round", SharedState.noseCount - 1, SharedState.selectedNose);

        float quarter = UIApplication.screenWidth / 4;
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2 * quarter + 10, 300));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, quarter - 10, 300));
        assertEquals("a swipe left steps on", 0, SharedState.selectedNose);
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2 * quarter, 300));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, quarter + 10, 300));
        assertEquals("a short swipe does nothing", 0, SharedState.selectedNose);

        // The swap ends on facing 0, the back camera; the last opened id can be compared with
        // CAMERA_FACING_BACK because openCamera registered id 0 as the back camera.
        camera.findViewById(R.id.cameraSwap).performClick();
        idleFor(100);
        assertEquals(0, SharedState.cameraFacing);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureFlashesAndOpensTheEditorWithThePicture() throws Exception {
        cameraSees(faceOnPlain(480, 640, 140, 180, 340, 440));
        CameraActivity camera = openCamera();
        // The capture is timed: at 100 ms nothing has started yet, and only after a further 200 ms
        // is the picture stored and the editor started.
        camera.findViewById(R.id.capture).performClick();
        idleFor(100);
        assertNull("the shutter flash comes first", shadowOf(camera).getNextStartedActivity());
        idleFor(200);

        Bitmap picture = SharedState.getInstance().previewBitmap;
        assertEquals(480, picture.getWidth());
        assertEquals(EditorActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void volumeDownCapturesOnlyOnce() throws Exception {
        CameraActivity camera = openCamera();
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idleFor(300);
        assertNotNull(shadowOf(camera).getNextStartedActivity());
        // The screen has already left for the editor, so a second press starts no second activity.
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idleFor(300);
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void backEndsInTheExitAd() {
        CameraActivity camera = openCamera();
        // Back finishes the screen, and the ad view is still found in its layout.
        camera.findViewById(R.id.back).performClick();
        assertTrue(camera.isFinishing());
        assertFalse(camera.findViewById(R.id.adView) == null);
    }
}
