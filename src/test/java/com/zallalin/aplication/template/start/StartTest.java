/*
 * Drives StartActivity through the consent dialog and the splash timer under Robolectric.
 * Answering yes or no stores "npa" in shared_prefs, and the splash delay then opens MainActivity
 * and shows the start interstitial. A stored choice skips the dialog on the next launch, and
 * pressing back either before or after answering keeps home closed. Time moves only through
 * idleFor and the main looper's queue.
 */
package com.zallalin.aplication.template.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    private StartActivity launch() {
        // ShadowDialog keeps the latest dialog across launches, so it is cleared here; otherwise
        // the second launch could not show that no dialog appeared.
        ShadowDialog.reset();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private String npa(StartActivity activity) {
        return activity.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).getString("npa", null);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensHomeWithTheStartAd() {
        StartActivity start = launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.progress).getVisibility());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.consentYes).performClick();
        // Yes stores "0", meaning personalised ads.
        assertEquals("0", npa(start));
        // Answering alone starts nothing; home waits for the splash delay.
        assertNull(shadowOf(start).getNextStartedActivity());

        // Idling to one millisecond short of splashDuration and then running a single queued task
        // shows that home opens from that one delayed task.
        idleFor(start.getResources().getInteger(R.integer.splashDuration) - 1);
        shadowOf(Looper.getMainLooper()).runOneTask();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the start interstitial shows", AdsManager.adShowing);
        assertTrue(start.isFinishing());

        // A second launch goes on without asking.
        StartActivity again = launch();
        // The stored choice from the first launch means no dialog is built.
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(again.getResources().getInteger(R.integer.splashDuration));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noKeepsAdsNonPersonalized() {
        StartActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.consentNo).performClick();
        assertEquals("1", npa(start));
    }

    @Test
    public void backDuringTheSplashKeepsHomeClosed() {
        StartActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.consentYes).performClick();
        // Back after consent but before the splash delay ends.
        start.onBackPressed();
        idleFor(start.getResources().getInteger(R.integer.splashDuration));
        assertNull(shadowOf(start).getNextStartedActivity());
        // Neither home nor the start ad may appear after back.
        assertFalse(AdsManager.adShowing);
    }

    @Test
    public void backBeforeTheConsentIsGivenKeepsHomeClosed() {
        StartActivity start = launch();
        // Back while the dialog is still up; answering afterwards must not resume the flow.
        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.consentYes).performClick();
        idleFor(start.getResources().getInteger(R.integer.splashDuration));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(AdsManager.adShowing);
    }
}
