/*
 * Runs the face-filter camera screen: it builds a face detector and camera source, shows the live
 * preview under a GraphicOverlay, and lets the user pick a feature category and step through its
 * options. Camera permission is checked in onCreate; the source is built once permission is held,
 * started from onResume, stopped in onPause and released in onDestroy. Each tracked face gets a
 * FaceTracker whose FaceGraphic also becomes the activity's faceGraphic, which buttons and swipes
 * then change through SharedState. A captured bitmap arrives through onBitmap, is copied into
 * SharedState, and the screen flashes before handing over to EditorActivity.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;

import com.AnimalFaceSelfieCamera.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.zallalin.aplication.template.camera.CameraSourcePreview;
import com.zallalin.aplication.template.camera.FaceGraphic;
import com.zallalin.aplication.template.camera.GraphicOverlay;
import com.zallalin.aplication.template.helpers.SharedState;
import com.zallalin.aplication.template.start.AdsManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for the option buttons, for pictures delivered by the preview and for
 * swipes on the overlay.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, CameraSourcePreview.PictureListener, GraphicOverlay.OnSwipeListener {

    private CameraSourcePreview preview;
    private GraphicOverlay faceOverlay;
    private ImageView backButton;
    private ImageView cameraSwapButton;
    private ImageView nextButton;
    private ImageView prevButton;

    private ImageView eyesButton, nosesButton, headsButton, lipsButton;
    private ImageView captureButton;

    /**
     * Stays null until a face has produced a FaceTracker, so filter changes made before then have
     * nothing to act on.
     */
    private FaceGraphic faceGraphic;

    private void bindViews() {
        preview = findViewById(R.id.preview);
        faceOverlay = findViewById(R.id.faceOverlay);

        backButton = findViewById(R.id.back);
        cameraSwapButton = findViewById(R.id.cameraSwap);
        captureButton = findViewById(R.id.capture);
        nextButton = findViewById(R.id.next_btn);
        prevButton = findViewById(R.id.prev_btn);
        nosesButton = findViewById(R.id.noses_btn);
        eyesButton = findViewById(R.id.eyes_btn);
        headsButton = findViewById(R.id.heads_btn);
        lipsButton = findViewById(R.id.lips_btn);
    }

    /**
     * Null until startCameraSource runs, and set back to null when starting the preview fails.
     */
    private CameraSource cameraSource = null;

    boolean cameraRunning = false;
    boolean canCapture = true;



    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_camera);
        bindViews();
        faceOverlay.setSwipeListener(this);
        preview.setListener(this);

        // When permission is already held this builds cameraSource now; the preview itself is
        // started from onResume, which runs after onCreate.
        checkCameraPermission();
        setupClickListeners();

        // faceGraphic is only set once a FaceTracker exists, so this preselects option 1 of the
        // first category with more than one option only when a tracker has already been created.
        if (faceGraphic != null) {
            if (SharedState.eyesCount > 1) {
                faceGraphic.loadEyes(1);
            } else if (SharedState.headCount > 1) {
                faceGraphic.loadHead(1);
            } else if (SharedState.noseCount > 1) {
                faceGraphic.loadNose(1);
            } else if (SharedState.mouthCount > 1) {
                faceGraphic.loadMouth(1);
            }
        }

        updateButtonImages();
        AdsManager.getInstance(this).loadBanner(findViewById(R.id.adView));
    }

    /**
     * Hides each category button whose count is one or less, since such a category has nothing to
     * step through; the others get their drawable looked up by name through getDrawableId.
     */
    private void updateButtonImages() {
        if (SharedState.mouthCount > 1) {
            lipsButton.setImageResource(getDrawableId("lips_btn"));
        } else {
            lipsButton.setVisibility(View.GONE);
        }

        if (SharedState.headCount > 1) {
            headsButton.setImageResource(getDrawableId("head_btn"));
        } else {
            headsButton.setVisibility(View.GONE);
        }

        if (SharedState.eyesCount > 1) {
            eyesButton.setImageResource(getDrawableId("eyes_btn"));
        } else {
            eyesButton.setVisibility(View.GONE);
        }

        if (SharedState.noseCount > 1) {
            nosesButton.setImageResource(getDrawableId("noses_btn"));
        } else {
            nosesButton.setVisibility(View.GONE);
        }
    }

    private void checkCameraPermission() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Uses the same priority as onCreate (eyes, heads, noses, mouth), although selectedCategory
     * numbers them 0 eyes, 1 noses, 2 heads, 3 lips. If no category has more than one option,
     * every button stays dimmed and selectedCategory keeps its old value.
     */
    @Override
    protected void restoreSelection() {
        super.restoreSelection();
        dimUnselectedButtons();
        if (SharedState.eyesCount > 1) {
            SharedState.selectedCategory = 0;
            eyesButton.setAlpha(1f);
        } else if (SharedState.headCount > 1) {
            SharedState.selectedCategory = 2;
            headsButton.setAlpha(1f);
        } else if (SharedState.noseCount > 1) {
            SharedState.selectedCategory = 1;
            nosesButton.setAlpha(1f);
        }  else if (SharedState.mouthCount > 1) {
            SharedState.selectedCategory = 3;
            lipsButton.setAlpha(1f);
        }
    }

    /**
     * Only asks the preview for a picture; the bitmap comes back through onBitmap, the
     * PictureListener registered in onCreate.
     */
    private void capturePhoto() {
        preview.takePicture();
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhoto();
            }
        });

        cameraSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        // These buttons share the activity's onClick, which switches on the view id.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        eyesButton.setOnClickListener(this);
        nosesButton.setOnClickListener(this);
        headsButton.setOnClickListener(this);
        lipsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each category button dims all four and brightens the chosen one, then stores the number
        // that stepFilter switches on.
        switch (view.getId()) {
            case R.id.prev_btn: {
                stepFilter(-1);
                break;
            }

            case R.id.next_btn: {
                stepFilter(1);
                break;
            }

            case R.id.eyes_btn: {
                dimUnselectedButtons();
                SharedState.selectedCategory = 0;
                eyesButton.setAlpha(1f);
                break;
            }

            case R.id.noses_btn:
                dimUnselectedButtons();
                SharedState.selectedCategory = 1;
                nosesButton.setAlpha(1f);
                break;

            case R.id.heads_btn:
                dimUnselectedButtons();
                SharedState.selectedCategory = 2;
                headsButton.setAlpha(1f);
                break;

            case R.id.lips_btn:
                dimUnselectedButtons();
                SharedState.selectedCategory = 3;
                lipsButton.setAlpha(1f);
                break;

            default:
        }
        // Reached after every click handled here, prev and next included.
        AdsManager.getInstance(this).showActionAd("onClick");
    }

    /**
     * All four go to half alpha; callers then raise the selected one back to 1.
     */
    private void dimUnselectedButtons() {
        eyesButton.setAlpha(.5f);
        nosesButton.setAlpha(.5f);
        headsButton.setAlpha(.5f);
        lipsButton.setAlpha(.5f);
    }

    /**
     * Moves the selected option of the current category by dir and wraps at both ends: with
     * eyesCount 3, selectedEyes 0 and dir -1 gives -1, which wraps to 2; selectedEyes 2 with dir 1
     * gives 3, which wraps to 0. The new index is kept in SharedState and loaded into faceGraphic;
     * with no faceGraphic yet, or a category outside 0 to 3, nothing changes.
     */
    private void stepFilter(final int dir) {
        if (faceGraphic != null) {
            switch (SharedState.selectedCategory) {
                case 0:
                    SharedState.selectedEyes += dir;
                    if (SharedState.selectedEyes < 0) {
                        SharedState.selectedEyes = SharedState.eyesCount - 1;
                    }
                    if (SharedState.selectedEyes >= SharedState.eyesCount) {
                        SharedState.selectedEyes = 0;
                    }
                    faceGraphic.loadEyes(SharedState.selectedEyes);
                    break;
                case 1:
                    SharedState.selectedNose += dir;
                    if (SharedState.selectedNose < 0) {
                        SharedState.selectedNose = SharedState.noseCount - 1;
                    }
                    if (SharedState.selectedNose >= SharedState.noseCount) {
                        SharedState.selectedNose = 0;
                    }
                    faceGraphic.loadNose(SharedState.selectedNose);
                    break;
                case 2:
                    SharedState.selectedHead += dir;
                    if (SharedState.selectedHead < 0) {
                        SharedState.selectedHead = SharedState.headCount - 1;
                    }
                    if (SharedState.selectedHead >= SharedState.headCount) {
                        SharedState.selectedHead = 0;
                    }
                    faceGraphic.loadHead(SharedState.selectedHead);
                    break;

                case 3:
                    SharedState.selectedMouth += dir;
                    if (SharedState.selectedMouth < 0) {
                        SharedState.selectedMouth = SharedState.mouthCount - 1;
                    }
                    if (SharedState.selectedMouth >= SharedState.mouthCount) {
                        SharedState.selectedMouth = 0;
                    }
                    faceGraphic.loadMouth(SharedState.selectedMouth);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume down takes a picture once.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (canCapture) {
                    canCapture = false;

                    preview.takePicture();
                    captureTriggered = true;
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        // Returning true marks every key as handled, so keys other than these two are consumed
        // without their default action.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    boolean captureTriggered;
    private void requestCameraPermission() {
        Log.w("FACE", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Request code 2 is the value onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }

        final Activity activity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(activity, permissions,
                        2);
            }
        };
        // The listener is invoked at once with faceOverlay instead of waiting for a click, so both
        // branches send the same request straight away.
        listener.onClick(faceOverlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsManager.getInstance(this).initAds(AdsManager.adTypeAction);

        // Does nothing while cameraSource is null, for example before camera permission has been
        // granted.
        startCameraPreview();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pairs with startCameraPreview in onResume, so the preview only runs while the activity
        // is in the foreground.
        preview.stop();
        cameraRunning = false;
    }

    @Override
    protected void onStop() {
        AdsManager.getInstance(this).clearAdShowing();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where permission was never granted or the start failed
        // and dropped the source.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to requestCameraPermission; any other code is left to the
        // superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array is treated the same as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The source is only built here; startCameraPreview, called from onResume, is what
            // starts it.
            startCameraSource();
            return;
        }
        // The dialog's only button finishes the activity and detaches the swipe listener.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                releaseOverlay();
            }
        };

        new android.app.AlertDialog.Builder(this).setTitle("").setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, listener).show();

    }

    /**
     * SharedState.cameraFacing is passed to the source builder and also chooses 0.35f over 0.15f
     * for the front camera. A change to it has no effect until this runs again.
     */
    private void startCameraSource() {
        Context context = getApplicationContext();
        FaceDetector detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.FAST_MODE)
                .setTrackingEnabled(true)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setMinFaceSize((SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? 0.35f : 0.15f)
                .setProminentFaceOnly((SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT))
                .build();

        // The MultiProcessor asks FaceTrackerFactory for a new FaceTracker for each face the
        // detector starts tracking.
        detector.setProcessor(new MultiProcessor.Builder<>(new FaceTrackerFactory()).build());

        // A detector that is not yet operational is only logged; the camera source is still built
        // with it.
        if (!detector.isOperational()) {
            Log.w("FACE", "Face detector dependencies are not yet available.");
        }

        // The preview size and frame rate are requests; CameraSource uses the closest values the
        // camera supports.
        cameraSource = new CameraSource.Builder(context,
                detector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(320, 240)
                .setFacing(SharedState.cameraFacing)
                .setRequestedFps(60.f)
                .build();
    }

    /**
     * The order matters: stop the preview, release the old source, flip cameraFacing, then rebuild
     * and restart. Any value other than back flips to back.
     */
    private void switchCamera() {
        preview.stop();

        if (cameraSource != null) {
            cameraSource.release();
        }

        if (SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            SharedState.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            SharedState.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        startCameraSource();
        startCameraPreview();
    }

    private void startCameraPreview() {
        // A result other than 0, the success code, shows the Google Play services error dialog
        // with request code 9001, but the preview is still started below.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }
        if (cameraSource != null) {
            try {
                preview.start(cameraSource, faceOverlay);
            } catch (IOException e) {
                // The failed source is released and dropped, so later calls skip the start until
                // startCameraSource builds a new one.
                Log.e("FACE", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Detaches this activity from the overlay's swipe callbacks; called just before the activity
     * finishes.
     */
    public void releaseOverlay() {
        faceOverlay.clearSwipeListener(this);
    }

    /**
     * Swiping left steps forward and swiping right steps back, matching the next and prev buttons.
     */
    @Override
    public void onSwipeLeft() {
        stepFilter(1);
    }

    @Override
    public void onSwipeRight() {
        stepFilter(-1);
    }

    @Override
    public void onBitmap(Bitmap b) {
        // Stores a mutable copy, made by copy with true, so the editor works on its own bitmap
        // rather than the one the preview passed in.
        SharedState.getInstance().previewBitmap = b.copy(b.getConfig(), true);
        animateAndOpenEditor();
    }

    public void animateAndOpenEditor() {
        // CycleInterpolator(1) runs one sine wave over the 100 ms, so alpha moves from 1 toward
        // 0.5 and is back at 1 when the animation ends, giving a brief flash.
        ObjectAnimator animator = ObjectAnimator.ofFloat(preview, View.ALPHA, 1f, 0.5f);
        animator.setInterpolator(new CycleInterpolator(1));
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animatorListener) {

            }

            @Override
            public void onAnimationEnd(Animator animatorListener) {
                // After a further 150 ms the editor opens, the swipe listener is detached and this
                // activity finishes, so the camera screen does not stay on the back stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CameraActivity.this, EditorActivity.class);
                        startActivity(intent);

                        releaseOverlay();

                        finish();
                    }
                }, 150);
            }

            @Override
            public void onAnimationCancel(Animator animatorListener) {

            }

            @Override
            public void onAnimationRepeat(Animator animatorListener) {

            }
        });
        animator.start();
    }

    /**
     * Called by the MultiProcessor for each newly tracked face; every tracker draws on the same
     * faceOverlay.
     */
    public class FaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            return new FaceTracker(faceOverlay);
        }
    }

    /**
     * Keeps one face's FaceGraphic on the overlay while the detector reports that face, and takes
     * it off when the face goes missing or tracking ends.
     */
    private class FaceTracker extends Tracker<Face> {
        private GraphicOverlay overlay;
        private FaceGraphic graphic;

        // Landmark positions relative to the face box, used when a landmark is not detected
        private Map<Integer, PointF> landmarks = new HashMap<Integer, PointF>();

        /**
         * Each new tracker replaces the activity's faceGraphic, so buttons and swipes act on the
         * graphic of the most recently tracked face.
         */
        FaceTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            graphic = new FaceGraphic(overlay);
            faceGraphic = graphic;
        }

        @Override
        public void onNewItem(int i, Face face) {
            graphic.setFaceId(i);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            // Called on every update, so a graphic removed by onMissing is added back once the
            // face is seen again.
            overlay.addGraphic(graphic);

            // The cache is refreshed first so that a landmark missing from this frame can be
            // estimated from its last position relative to the face box.
            extractLandmarks(face);
            PointF leftEyePos = findLandmark(face, Landmark.LEFT_EYE);
            PointF rightEyePos = findLandmark(face, Landmark.RIGHT_EYE);
            PointF nosePos = findLandmark(face, Landmark.NOSE_BASE);
            PointF mouthLeft = findLandmark(face, Landmark.LEFT_MOUTH);
            PointF mouthRight = findLandmark(face, Landmark.RIGHT_MOUTH);

            // A landmark this tracker has never detected is passed as null.
            graphic.setFace(face, leftEyePos, rightEyePos, nosePos, mouthLeft, mouthRight);
        }

        /**
         * Caches each landmark as an offset from the face's position, scaled by its width and
         * height. For example, x=100, width=200 and a landmark at x=150 gives 0.25. The cache
         * belongs to this tracker only.
         */
        private void extractLandmarks(Face face) {
            for (Landmark landmark : face.getLandmarks()) {
                PointF position = landmark.getPosition();
                float ox = (position.x - face.getPosition().x) / face.getWidth();
                float oy = (position.y - face.getPosition().y) / face.getHeight();

                landmarks.put(landmark.getType(), new PointF(ox, oy));
            }
        }

        // Returns the detected landmark, or an estimate from its last known relative position
        private PointF findLandmark(Face face, int landmarkType) {
            for (Landmark landmark : face.getLandmarks()) {
                if (landmark.getType() == landmarkType) {
                    return landmark.getPosition();
                }
            }

            PointF point = landmarks.get(landmarkType);
            // Null when this tracker has never seen this landmark type.
            if (point == null) {
                return null;
            }
            // Reverses extractLandmarks: with x=100, width=200 and a cached 0.25, the estimate is
            // 100 + 0.25 * 200 = 150.
            float x = face.getPosition().x + point.x * face.getWidth();
            float y = face.getPosition().y + point.y * face.getHeight();
            return new PointF(x, y);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            // Removes the graphic while the face is out of frame; onUpdate adds it back, and
            // onDone removes it when tracking of this face ends.
            overlay.removeGraphic(graphic);
        }

        @Override
        public void onDone() {
            overlay.removeGraphic(graphic);
        }
    }
}
