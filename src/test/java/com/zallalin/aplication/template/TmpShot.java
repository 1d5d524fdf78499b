package com.zallalin.aplication.template;

import android.graphics.Bitmap;
import android.view.View;
import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.helpers.SharedState;
import org.junit.Test;
import org.robolectric.Robolectric;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowCamera;
import android.hardware.Camera;

public class TmpShot extends AppTest {
    static void save(View v, String name) throws Exception {
        Bitmap b = drawn(v);
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo(); back.facing = 0;
        Camera.CameraInfo front = new Camera.CameraInfo(); front.facing = 1;
        ShadowCamera.addCameraInfo(0, back); ShadowCamera.addCameraInfo(1, front);
        SharedState.selectedFrame = 1; SharedState.selectedMouth = 1; SharedState.selectedBackground = 1;
        cameraSees(faceOnPlain(480, 640, 140, 180, 340, 440));
        CameraActivity camera = CameraTest.openCamera();
        idleFor(100);
        save(camera.getWindow().getDecorView(), "shot-camera");
        camera.findViewById(R.id.capture).performClick();
        idleFor(300);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().windowFocusChanged(true).get();
        idle();
        save(editor.getWindow().getDecorView(), "shot-editor");
        editor.findViewById(R.id.done).performClick();
        idle();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().windowFocusChanged(true).get();
        idleFor(1000);
        save(share.getWindow().getDecorView(), "shot-share");
    }
}
