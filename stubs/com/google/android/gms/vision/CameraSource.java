// Stand-in for the camera source of Play services' vision library: opens android.hardware.Camera
// for the preview and feeds frames to a detector on the main looper. What the camera sees is the
// image file named by the system property camera.image, else a plain grey 640x480 picture.
package com.google.android.gms.vision;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Feeds one fixed picture, scaled to the preview size turned to the screen's orientation, to the
 * detector through a repeating main-looper task, while the opened Camera only drives the preview.
 * start begins that task, stop ends it, and release also frees the camera.
 */
public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    private final int width;
    private final int height;
    private final int facing;
    private final float fps;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The only field of type Camera: CameraSourcePreview reads it by reflection.
    private Camera camera;
    private Bitmap picture;
    private Frame frame;
    private boolean running;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            detector.receiveFrame(frame);
            // Unlike the real source, which delivers frames on its own thread, this one runs them
            // on the main looper every round(1000/fps) ms, which is 33 ms at the default 30.
            handler.postDelayed(this, Math.max(1, Math.round(1000f / fps)));
        }
    };

    private CameraSource(Context context, Detector<?> detector, int width, int height,
                         int facing, float fps) {
        this.context = context;
        this.detector = detector;
        this.width = width;
        this.height = height;
        this.facing = facing;
        this.fps = fps;
    }

    /** Opens the camera if needed, starts the preview and starts feeding frames. */
    public void start(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = openCamera(facing);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();

        // Frames have the preview size turned to the screen's orientation.
        int frameWidth = Math.max(width, height);
        int frameHeight = Math.min(width, height);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            frameWidth = Math.min(width, height);
            frameHeight = Math.max(width, height);
        }
        frame = new Frame.Builder()
                .setBitmap(Bitmap.createScaledBitmap(picture(), frameWidth, frameHeight, true))
                .build();

        running = true;
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    /** Stops the frames and the preview; the camera stays open. */
    public void stop() {
        // The real stop also releases the camera; this one leaves it open until release.
        running = false;
        handler.removeCallbacks(frameTask);
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Stops and releases the camera. */
    public void release() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** The preview size, as requested. */
    public Size getPreviewSize() {
        // The real source reports the size the camera actually chose; this one returns the
        // requested size unchanged.
        return new Size(width, height);
    }

    /** The facing. */
    public int getCameraFacing() {
        return facing;
    }

    /** Takes a picture: shutter first, then the picture itself as JPEG. */
    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray());
        }
    }

    private Bitmap picture() {
        if (picture == null) {
            String path = System.getProperty("camera.image");
            if (path != null) {
                picture = BitmapFactory.decodeFile(path);
            }
            if (picture == null) {
                picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.GRAY);
            }
        }
        return picture;
    }

    private static Camera openCamera(int facing) throws IOException {
        Camera opened;
        try {
            int id = facing;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            opened = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + facing, e);
        }
        if (opened == null) {
            throw new IOException("Could not open camera " + facing);
        }
        return opened;
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;
        private int width = 640;
        private int height = 480;
        private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private float fps = 30f;

        public Builder(Context context, Detector<?> detector) {
            this.context = context;
            this.detector = detector;
        }

        /** Autofocus; accepted, no effect. */
        public Builder setAutoFocusEnabled(boolean autoFocus) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(context, detector, width, height, facing, fps);
        }
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }
}
