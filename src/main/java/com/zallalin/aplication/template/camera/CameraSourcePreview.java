/*
 * A view group that shows the camera preview in a child SurfaceView, scales that child to fill the
 * view at the preview's aspect ratio, and captures JPEG pictures as rotated and mirrored Bitmaps.
 * The camera source starts only once three things hold: a source has been set, the surface exists,
 * and camera permission is granted. setCameraSource, the surface callback and onLayout each call
 * startIfReady, so the start happens on whichever of them comes last. The overlay passed to start
 * receives the oriented preview size and the camera facing. takePicture reads the underlying
 * Camera out of the camera source to pick the largest picture size before capturing.
 */
package com.zallalin.aplication.template.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.zallalin.aplication.template.helpers.SharedState;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * A view which shows the camera preview in a surface and can take a picture through the
 * associated camera source.
 */

public class CameraSourcePreview extends ViewGroup {

    /**
     * Cached Camera that getCamera reads from the camera source, reused while its parameters can
     * still be read.
     */
    Camera camera;
    /**
     * Receives each finished picture; while null, decoded pictures are dropped.
     */
    PictureListener listener;
    private Context context;
    /**
     * True from a non-null setCameraSource until startIfReady has started the source.
     */
    private boolean startPending;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady;
    private CameraSource cameraSource;

    private SurfaceView surfaceView;

    /**
     * Stays null until start is called, and while null startIfReady sends no preview info.
     */
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.startPending = false;
        this.surfaceReady = false;

        this.surfaceView = new SurfaceView(context);
        // Registering the callback lets surface creation trigger a start that is already pending.
        this.surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(this.surfaceView);
    }

    /**
     * A null source stops the current one and leaves the field null; a non-null source replaces it
     * and starts now, or later once the surface and permission allow.
     */
    public void setCameraSource(CameraSource source) throws IOException {
        if (source == null) {
            stop();
        }

        cameraSource = source;

        if (cameraSource != null) {
            startPending = true;
            startIfReady();
        }
    }

    /**
     * <p>Starts the camera source and passes the camera info to the given overlay.</p>
     */
    public void start(CameraSource cameraSource, GraphicOverlay guiOverlay) throws IOException {
        this.overlay = guiOverlay;
        setCameraSource(cameraSource);
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Does nothing unless a start is pending and the surface exists; cameraSource.start can throw
     * IOException, which reaches the caller.
     */
    private void startIfReady() throws IOException {
        if (startPending && surfaceReady) {

            int rc = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (rc != PackageManager.PERMISSION_GRANTED) {
                // startPending stays true here, so a later layout or surface creation tries again
                // once permission is granted.
                return;
            }
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // The overlay gets the preview size oriented to the screen: the smaller of
                // its width and height as width in portrait, the larger in landscape.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    // Swap width and height sizes when in portrait
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                // Drops any graphics left over from before this start.
                overlay.clearGraphics();
            }
            // Cleared only after a successful start, so later layouts do not restart the source.
            startPending = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 320x240 is the ratio used when there is no source or no preview size yet.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait
        if (isPortraitMode()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        int childWidth;
        int childHeight;
        int offsetX = 0;
        int offsetY = 0;

        // Scales the preview to fill the layout and centers the overflowing side.
        if ((float) layoutWidth / (float) width > (float) layoutHeight / (float) height) {
            // The layout width fits exactly and the height overflows; offsetY splits the overflow
            // so the preview is cropped equally at top and bottom.
            childHeight = (int) ((float) height * ((float) layoutWidth / (float) width));
            childWidth = layoutWidth;
            offsetY = (childHeight - layoutHeight) / 2;
        } else {
            // Example: layout 1080x1920 with a 640x480 preview swapped to 480x640 in portrait
            // gives 2.25 against 3.0, so this branch runs: childWidth 1440, childHeight 1920,
            // offsetX 180.
            childWidth = (int) ((float) width * ((float) layoutHeight / (float) height));
            childHeight = layoutHeight;
            offsetX = (childWidth - layoutWidth) / 2;
        }


        for (int i = 0; i < getChildCount(); ++i) {
            // Negative offsets put the child partly outside this view, e.g. from -180 to 1260 in
            // the example above.
            getChildAt(i).layout(offsetX * -1, offsetY * -1, childWidth - offsetX, childHeight - offsetY);
        }

        try {
            // Each layout retries the start, which covers a source set before layout or permission
            // granted later.
            startIfReady();
        } catch (IOException e) {
            Log.e("CameraSourcePreview", "Could not start camera source.", e);
        }
    }

    /**
     * Any orientation other than portrait or landscape counts as landscape.
     */
    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        Log.d("CameraSourcePreview", "isPortraitMode returning false by default");
        return false;
    }


    public interface PictureListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Sets the largest supported picture size on the underlying camera when it can be read, then
     * asks the camera source to capture; any exception is logged and no picture is delivered.
     */
    public void takePicture() {
        CameraSource.ShutterCallback shutterCallback = new CameraSource.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        };
        CameraSource.PictureCallback jpegCallback = new CameraSource.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data) {

                // Decodes the JPEG bytes that the camera source hands back.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length);
                Matrix matrix = new Matrix();
                // Only landscape-shaped JPEGs are rotated: 270 degrees for the front camera,
                // otherwise 90.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    if (SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        matrix.setRotate(270);
                    } else {
                        matrix.setRotate(90);
                    }
                }

                if (SharedState.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                    // transform (flip)
                    Matrix transform = new Matrix();
                    transform.setValues(new float[]{
                        -1, 0, 0,
                        0, 1, 0,
                        0, 0, 1
                    });
                    // postConcat applies the x mirror after the rotation, and only for the front
                    // camera.
                    matrix.postConcat(transform);
                }

                // A 1280x960 back-camera shot rotated 90 degrees comes out 960x1280; filtering
                // smooths the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

                if (listener != null) {
                    listener.onBitmap(bitmap);
                }
            }
        };

        try {
            // When no Camera can be read, the picture size is left as the camera source set it.
            if (this.getCamera() != null) {
                Camera.Parameters params = camera.getParameters();
                final Camera.Size pictureSizes = findLargestPictureSize(params.getSupportedPictureSizes());
                if (pictureSizes != null) {
                    params.setPictureSize(pictureSizes.width, pictureSizes.height);
                } else {
                    // Used when the camera reports no supported sizes.
                    params.setPictureSize(1280, 960);
                }
                // Applied before takePicture so the capture uses the chosen size.
                camera.setParameters(params);
            }

            cameraSource.takePicture(shutterCallback, jpegCallback);
        } catch (Exception e) {
            Log.e("CameraSourcePreview", "Could not take the picture.", e);
        }
    }

    /**
     * Ranks sizes by width plus height, so 4000x3000 (7000) beats 4160x2340 (6500); the strict
     * comparison keeps the first of equal sums, and a null or empty list gives null.
     */
    private Camera.Size findLargestPictureSize(List<Camera.Size> pictureSizes) {
        Camera.Size largestSize = null;
        if (pictureSizes == null) {
            return null;
        }
        int largest = 0;
        for (Camera.Size pictureSize : pictureSizes) {
            int size = pictureSize.width + pictureSize.height;
            if (size > largest) {
                largest = size;
                largestSize = pictureSize;
            }
        }

        return largestSize;
    }

    /**
     * Any exception from getParameters counts as unusable.
     */
    public boolean isCameraUsable(Camera camera) {
        try {
            camera.getParameters();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * The cached Camera is reused while getParameters succeeds. Otherwise it is read from the
     * first field of type Camera declared on CameraSource, taken from cameraSource. If that read
     * fails, the previous cached value, possibly null, is returned.
     */
    private Camera getCamera() {
        if (camera != null && isCameraUsable(camera))
        {
            return camera;
        }

        Field[] declaredFields = null;
        try {
            declaredFields = CameraSource.class.getDeclaredFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (declaredFields == null) {
            return null;
        }
        for (Field field : declaredFields) {
            if (field.getType().getName().equals(Camera.class.getName())) {

                // Lets field.get read a field that is not public.
                field.setAccessible(true);
                try {
                    camera = (Camera) field.get(cameraSource);
                    return camera;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return camera;
    }

    /**
     * Replaces any earlier listener, and null stops delivery.
     */
    public void setListener(PictureListener listener) {
        this.listener = listener;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Set before startIfReady so that its surface check passes.
            surfaceReady = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes here, which blocks starts until a new surface is created.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    }
}
