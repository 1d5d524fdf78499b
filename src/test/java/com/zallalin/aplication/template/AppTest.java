package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zallalin.aplication.template.helpers.SharedState;
import com.zallalin.aplication.template.start.AdsManager;

import android.support.v4.content.FileProvider;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests. Robolectric starts UIApplication for each test; the app's static state
 * lives on between tests, so the choices a fresh install has are set back here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshChoices() {
        // Fresh-install values: selectedEyes starts at 1 while the other parts start at 0.
        SharedState.cameraFacing = 1;
        SharedState.selectedEyes = 1;
        SharedState.selectedCategory = 0;
        SharedState.selectedNose = 0;
        SharedState.selectedHead = 0;
        SharedState.selectedMouth = 0;
        SharedState.getInstance().previewBitmap = null;
        SharedState.getInstance().shareBitmap = null;
        AdsManager.adShowing = false;
        AdsManager.interstitialShown = false;
    }

    /** Ads start over as in a new process. */
    @Before
    public void freshAds() throws Exception {
        // Fields set back to their first values, so the next getInstance or initialisation starts
        // over.
        staticField(AdsManager.class, "instance").set(null, null);
        staticField(UnityAds.class, "initialized").set(null, false);
        staticField(UnityAds.class, "listener").set(null, null);
        // The share provider keeps the folders of the process that first used it.
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lets the test reach fields that are not public.
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper's tasks one at a time until the work of a background thread has come
     * back, so what that work sets going is still under way.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds; if the work never comes back, this returns after about 5 seconds of
        // sleeping without failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // An idle looper means the background thread has not posted yet, so the test waits
                // in real time.
                Thread.sleep(10);
            } else {
                // One task at a time, unlike idle, so what the finished work starts is left
                // running.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A plain white picture with a dark block, the face, at the given place. */
    protected static Bitmap faceOnPlain(int width, int height, int left, int top, int right, int bottom) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint skin = new Paint();
        skin.setColor(Color.rgb(120, 80, 60));
        new Canvas(picture).drawRect(left, top, right, bottom, skin);
        return picture;
    }

    /** Saves the picture that the stand-in camera sees. */
    protected static void cameraSees(Bitmap picture) throws Exception {
        File file = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the file's path is passed on, through the camera.image system property.
        System.setProperty("camera.image", file.getAbsolutePath());
    }

    protected static Bitmap drawn(View view) {
        // The view must be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /** Whether a pixel of the colour lies in the box. */
    protected static boolean hasColour(Bitmap picture, int colour, int left, int top, int right, int bottom) {
        // The box is clamped to the picture; right and bottom are exclusive.
        for (int y = Math.max(0, top); y < Math.min(bottom, picture.getHeight()); y++) {
            for (int x = Math.max(0, left); x < Math.min(right, picture.getWidth()); x++) {
                // An exact match including alpha, so a blended pixel does not count.
                if (picture.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static MotionEvent touch(int action, float x, float y) {
        // A one-finger event at (x, y) with both times 0; the controller reads only the action and
        // positions.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }
}
