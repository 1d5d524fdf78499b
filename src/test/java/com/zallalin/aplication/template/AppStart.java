/*
 * Drives one launch under Robolectric on a 360 by 640 dp portrait xhdpi screen. It sets up
 * StartActivity and answers the consent dialog if one is showing. It then moves the main looper's
 * clock on by the splashDuration resource and builds MainActivity from the intent StartActivity
 * started. The test asserts nothing; it fails only if a step throws.
 */
package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as a first-time user meets it: Robolectric creates UIApplication and launches
 * StartActivity; the consent dialog is answered, the splash delay passes and MainActivity opens.
 * Each screen is printed and saved as a PNG under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show("StartActivity", start.getWindow().getDecorView());

        // getLatestDialog gives null when no dialog was shown, so a launch without a consent
        // prompt goes straight to the delay.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            show("consent dialog", consent.getWindow().getDecorView());
            consent.findViewById(R.id.consentYes).performClick();
        }
        // The clock moves on by exactly the splash length, so StartActivity's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start.getResources().getInteger(R.integer.splashDuration)));

        // Robolectric records started activities without launching them, so the intent is replayed
        // by hand.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work MainActivity posted during setup before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        show("MainActivity", main.getWindow().getDecorView());
    }

    private static void show(String screen, View view) throws Exception {
        // A view not yet laid out has zero size, and createBitmap rejects zero, so each side is at
        // least 1.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // Spaces become dashes, so "consent dialog" is saved as target/start-consent-dialog.png.
        String file = "target/start-" + screen.replace(' ', '-') + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen + " (" + file + ")");
    }
}
