/*
 * Checks that the home screen's openCamera button starts CameraActivity and that back finishes the
 * screen.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.AnimalFaceSelfieCamera.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void buttonOpensTheCameraAndBackEndsInTheExitAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.openCamera).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back is called directly on the activity, and the test only checks that the screen is
        // finishing.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
