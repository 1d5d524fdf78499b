/*
 * A single shared instance writes the bitmap to cache/shared/share.jpg on a new thread. Then, on
 * the main thread, it wraps the file in a FileProvider URI and fires an ACTION_SEND intent, and
 * reports the outcome through the activity's ShareCallback. The package restriction is a field of
 * that instance and is read only when the intent is built, so it stays in force for later shares
 * until reset is called. Every share reuses the same file name and overwrites the previous
 * picture.
 */
package com.zallalin.aplication.template.helpers.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.AnimalFaceSelfieCamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture with text through a send intent, optionally to one app only. The picture is
 * written off the main thread; the intent is built when that ends, with the package restriction
 * set by then. The activity must implement ShareCallback.
 */
public class ShareHelper {
    /**
     * Package names that callers can pass to restrictToPackages.
     */
    public String instagramPackage = "com.instagram.android";
    public String facebookPackage = "com.facebook.katana";
    public String twitterPackage = "com.twitter.android";

    private static ShareHelper instance;
    private String restrictedPackage;

    public interface ShareCallback {
        void onShareFinished(boolean succeed, String error);
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    private ShareHelper() {
    }

    /**
     * Clears the restriction an earlier share left.
     */
    public void reset() {
        restrictedPackage = null;
    }

    public void restrictToPackages(String packageName) {
        restrictedPackage = packageName;
    }

    /**
     * The link is a prefix that the app's package completes.
     */
    public void shareImage(final Activity activity, final Bitmap bitmap, final String link, final String message, final String title) {
        // Tied to the main looper, so both send and the failure callback run on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final File folder = new File(activity.getCacheDir(), "shared");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(folder, "share.jpg");
                // If the folder cannot be made, opening the stream fails and write returns false.
                folder.mkdirs();
                final boolean written = write(bitmap, file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (written) {
                            // Example: a link ending in id= becomes id= followed by this app's own
                            // package name.
                            send(activity, file, link + activity.getPackageName(), message, title);
                        } else {
                            ((ShareCallback) activity).onShareFinished(false, activity.getString(R.string.share_failed));
                        }
                    }
                });
            }
        }).start();
    }

    private boolean write(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returning false counts as a failure, just like an exception.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void send(Activity activity, File file, String link, String message, String title) {
        // The authority is the package name plus .share and must match a provider declared for the
        // app that covers this path; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (restrictedPackage != null) {
            intent.setPackage(restrictedPackage);
        }
        ShareCallback callback = (ShareCallback) activity;
        // Checking first means a missing target reports no_share_app instead of startActivity
        // throwing ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onShareFinished(false, activity.getString(R.string.no_share_app));
            return;
        }
        // A restricted intent goes straight to that app; otherwise the system chooser opens with
        // the title.
        activity.startActivity(restrictedPackage != null ? intent : Intent.createChooser(intent, title));
        // Success only means the intent was started, not that the other app sent anything.
        callback.onShareFinished(true, null);
    }
}
