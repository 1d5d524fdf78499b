/*
 * Keeps the bitmap given to saveImage and asks the activity for the storage permission, with
 * itself as the callback. Once it is granted, the JPEG is written on a new thread and the result
 * comes back on the main thread through the SaveCallback the activity implements. The constructor
 * casts the activity to SaveCallback, so an activity without it fails with a ClassCastException
 * there. Only one bitmap is kept, so a second saveImage before the first write runs replaces it.
 */
package com.zallalin.aplication.template.helpers.saving;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture to the gallery as a JPEG in the pictures folder, once the storage permission is
 * granted. The activity must implement SaveCallback.
 */
public class ImageSaver implements BaseActivity.PermissionCallback {
    /**
     * onRequestPermissionsResult ignores any result that carries another request code.
     */
    public static final int REQUEST_CODE = 3;

    private BaseActivity activity;
    private SaveCallback callback;
    private Bitmap bitmap;

    public interface SaveCallback {
        void showProgress();
        void onImageSaved();
        void hideProgress();
    }

    public ImageSaver(BaseActivity activity) {
        this.activity = activity;
        this.callback = (SaveCallback) activity;
    }

    public void saveImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        activity.requestAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE,
                activity.getString(R.string.storage_rationale), activity.getString(R.string.storage_settings), this);
    }

    /**
     * A grant is saved through onGranted, which the activity calls. A denial ends the progress at
     * once, so the buttons work again while the activity's dialog is open.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            callback.hideProgress();
        }
    }

    @Override
    public void onGranted() {
        callback.showProgress();
        // The handler is bound to the main looper, so onImageSaved and hideProgress run on the UI
        // thread and not on the writer thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = writeToGallery();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed write only hides the progress; the user is shown no error.
                        if (saved) {
                            callback.onImageSaved();
                        } else {
                            callback.hideProgress();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDenied() {
        callback.hideProgress();
    }

    private boolean writeToGallery() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked. If the folder is missing, opening the stream throws
        // an IOException and the save reports false.
        folder.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        File file = new File(folder, "face_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Lets the gallery find the new picture.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }
}
