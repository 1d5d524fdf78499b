/*
 * Checks rules under the camera screen: capture orientation by camera facing, which face the
 * overlay draws, density scaling by screen size, and the halving of BitmapUtils' sample size.
 * redCornerAfterCapture paints a red corner on a landscape frame, captures it through
 * CameraSourcePreview and reads the four corners of the upright result. detect runs the Play
 * services face detector on a drawn face, and graphic builds a FaceGraphic from that face's
 * landmarks.
 */
package com.zallalin.aplication.template.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.SparseArray;

import com.AnimalFaceSelfieCamera.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.CameraActivity;
import com.zallalin.aplication.template.CameraTest;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.helpers.BitmapUtils;
import com.zallalin.aplication.template.helpers.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class CameraRulesTest extends AppTest {

    /**
     * Captures a landscape picture whose top-left corner is red, and tells which corner of the
     * upright result is red: top-left, top-right, bottom-left, bottom-right.
     */
    private String redCornerAfterCapture(int facing) throws Exception {
        // A 640x480 landscape frame with an empty face box, whose top-left 80x60 block is painted
        // red.
        Bitmap landscape = faceOnPlain(640, 480, 0, 0, 0, 0);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 80; x++) {
                landscape.setPixel(x, y, Color.RED);
            }
        }
        cameraSees(landscape);
        // The facing is set before opening, so the screen opens that camera.
        SharedState.cameraFacing = facing;
        CameraActivity activity = CameraTest.openCamera();
        CameraSourcePreview preview = activity.findViewById(R.id.preview);
        final Bitmap[] captured = new Bitmap[1];
        // The capture is read right after takePicture, so with the test camera the listener must
        // already have run by then.
        preview.setListener(bitmap -> captured[0] = bitmap);
        preview.takePicture();

        // 800 is the widest picture size the test camera offers, and the preview must choose it.
        assertEquals("the largest picture size", 800, preview.camera.getParameters().getPictureSize().width);
        Bitmap upright = captured[0];
        assertEquals(480, upright.getWidth());
        assertEquals(640, upright.getHeight());
        String corners = "";
        // Points 10 px in from each corner of the 480x640 result, in the order top-left,
        // top-right, bottom-left, bottom-right. Green under 60 marks red.
        for (int[] xy : new int[][]{{10, 10}, {470, 10}, {10, 630}, {470, 630}}) {
            corners += Color.green(upright.getPixel(xy[0], xy[1])) < 60 ? "R" : "-";
        }
        return corners;
    }

    @Test
    public void theFrontCameraTurnsThePicture270AndMirrorsIt() throws Exception {
        // A 270-degree turn moves the red corner to the bottom left, and the mirror moves it to
        // the bottom right.
        assertEquals("---R", redCornerAfterCapture(Camera.CameraInfo.CAMERA_FACING_FRONT));
    }

    @Test
    public void theBackCameraTurnsThePicture90() throws Exception {
        // A 90-degree clockwise turn moves the top-left corner to the top right.
        assertEquals("-R--", redCornerAfterCapture(Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    private static Face detect(int width, int height, int left, int top, int right, int bottom) {
        // A minimum face size of 0.1 lets the detector find the small drawn faces; the first face
        // found is returned.
        SparseArray<Face> faces = new FaceDetector.Builder(RuntimeEnvironment.getApplication()).setMinFaceSize(0.1f).build()
                .detect(new Frame.Builder().setBitmap(faceOnPlain(width, height, left, top, right, bottom)).build());
        return faces.valueAt(0);
    }

    private static FaceGraphic graphic(GraphicOverlay overlay, Face face) {
        // Indexed by landmark type; any landmark the detector did not report stays null.
        PointF[] points = new PointF[12];
        for (Landmark landmark : face.getLandmarks()) {
            points[landmark.getType()] = landmark.getPosition();
        }
        FaceGraphic graphic = new FaceGraphic(overlay);
        graphic.setFace(face, points[Landmark.LEFT_EYE], points[Landmark.RIGHT_EYE], points[Landmark.NOSE_BASE],
                points[Landmark.LEFT_MOUTH], points[Landmark.RIGHT_MOUTH]);
        return graphic;
    }

    @Test
    public void theOverlayDrawsOnlyTheFaceNearestItsCentre() {
        int width = (int) UIApplication.screenWidth, height = (int) UIApplication.screenHeight;
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        GraphicOverlay overlay = new GraphicOverlay(activity, null);
        overlay.layout(0, 0, width, height);
        // The front camera makes the overlay mirror x.
        overlay.setCameraInfo(width, height, Camera.CameraInfo.CAMERA_FACING_FRONT);
        overlay.addGraphic(graphic(overlay, detect(width, height, 10, 10, 70, 90)));
        // The second face sits at the overlay's centre, and the first one near the top-left
        // corner.
        overlay.addGraphic(graphic(overlay, detect(width, height, width / 2 - 30, height / 2 - 40, width / 2 + 30, height / 2 + 40)));

        Bitmap drawn = drawn(overlay);
        int eyes = Color.rgb(30, 90, 230);
        // The front camera mirrors: the corner face shows top right.
        assertTrue(hasColour(drawn, eyes, 0, height / 2 - 40, width, height / 2));
        // The mirrored corner face would appear in the top right within y 0 to 90; no eyes there
        // means only the central face was drawn.
        assertFalse(hasColour(drawn, eyes, width / 2, 0, width, 90));
    }

    @Test
    public void aPhoneKeepsItsDensity() {
        // On a phone the app's density equals the display's own.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, UIApplication.density, 0);
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void aSevenInchTabletScalesByOneAndAHalf() {
        assertEquals(1.5f, UIApplication.density, 0);
    }

    @Test
    @Config(qualifiers = "w1000dp-h1400dp-mdpi")
    public void aTenInchTabletScalesByTwo() {
        assertEquals(2f, UIApplication.density, 0);
    }

    @Test
    public void theSampleSizeHalvesWhileBothSidesStayOverTheTarget() {
        // A 4000x3000 image has halves of 2000x1500. Against 500x500 they fit at size 1 (2000,
        // 1500), at 2 (1000, 750) and stop at 4, where 375 < 500, so the result is 4. Against
        // 3000x3000 the 1500 height is already short, so the result stays 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(4, BitmapUtils.calculateInSampleSize(options, 500, 500));
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 4000, 3000));
        assertEquals("one side over is not enough to halve", 1, BitmapUtils.calculateInSampleSize(options, 3000, 3000));
    }
}
