/*
 * Exercises the share screen. Before each test openShare places a 200x300 picture in
 * SharedState.shareBitmap and builds ShareActivity with window focus. It keeps the controller so a
 * test can drive the screen's lifecycle. The busy flag is set when a save or share starts and is
 * clear again once it ends or is refused; tests wait on it with waitFor. Saving to the gallery
 * goes through the storage permission with ImageSaver.REQUEST_CODE, and the share buttons send an
 * ACTION_SEND intent to one package each. The native ad strip pages on a handler timer until it is
 * touched or the screen is destroyed.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.AnimalFaceSelfieCamera.R;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.zallalin.aplication.template.helpers.SharedState;
import com.zallalin.aplication.template.helpers.saving.ImageSaver;
import com.zallalin.aplication.template.start.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareTest extends AppTest {
    /**
     * The permission the gallery button asks for first.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ActivityController<ShareActivity> controller;
    private ShareActivity share;
    private Bitmap picture;

    /** The share screen as the editor opens it. */
    @Before
    public void openShare() {
        // The picture is kept to check identity on screen and the size of the saved file.
        picture = faceOnPlain(200, 300, 50, 60, 150, 200);
        SharedState.getInstance().shareBitmap = picture;
        controller = Robolectric.buildActivity(ShareActivity.class).setup().windowFocusChanged(true);
        share = controller.get();
    }

    @Test
    public void showsThePictureAndTappingItGoesBack() {
        ImageView preview = share.findViewById(R.id.imagePreview);
        assertSame(picture, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // A tap on the image view finishes the screen.
        share.findViewById(R.id.imageView).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void aStorageDenialShowsTheDialogAndFreesTheButtons() {
        // The click asks for storage and marks the screen busy before any answer arrives.
        share.findViewById(R.id.gallery).performClick();
        assertEquals(STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(share.busy);

        // A denial shows the storage_settings dialog and clears busy so the buttons work again.
        share.onRequestPermissionsResult(ImageSaver.REQUEST_CODE, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(share.getString(R.string.storage_settings), shadowOf(dialog).getMessage().toString());
        assertFalse(share.busy);
    }

    @Test
    public void aGrantSavesThePictureToTheGalleryOnce() throws Exception {
        share.findViewById(R.id.gallery).performClick();
        // The grant is made in the shadow app as well as in the result, so a later permission
        // check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        share.onRequestPermissionsResult(ImageSaver.REQUEST_CODE, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The progress bar shows while the save runs and is gone once busy clears.
        assertEquals(View.VISIBLE, share.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> !share.busy);

        assertEquals(share.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, share.findViewById(R.id.progressBar).getVisibility());
        // Exactly one file lands in the public Pictures folder, and its decoded size matches the
        // picture, so it was saved at full size.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(picture.getWidth(), decoded.getWidth());
        assertEquals(picture.getHeight(), decoded.getHeight());
        // The static adShowing flag shows that the ad for the save action was shown.
        assertTrue("the onSave action ad shows", AdsManager.adShowing);
    }

    @Test
    public void eachShareButtonSendsThePictureToItsApp() throws Exception {
        // Each package gets an activity named package + ".Share" that accepts SEND of image/jpeg
        // in the default category, so the package manager can resolve a share to it.
        for (String app : new String[]{"com.instagram.android", "com.facebook.katana", "com.twitter.android"}) {
            ComponentName component = new ComponentName(app, app + ".Share");
            shadowOf(share.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(share.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        int[] buttons = {R.id.instagram, R.id.facebook, R.id.twitter};
        String[] apps = {"com.instagram.android", "com.facebook.katana", "com.twitter.android"};
        for (int i = 0; i < 3; i++) {
            // The second click comes while the first share is still running, so it must start
            // nothing. Each round therefore yields exactly one started activity, and in the last
            // round both clicks hit the same button.
            share.findViewById(buttons[i]).performClick();
            share.findViewById(R.id.twitter).performClick();
            waitFor(() -> !share.busy);
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
            // The text is the message string, a space and the store page address built from this
            // app's package name.
            assertEquals(share.getString(R.string.message) + " https://play.google.com/store/apps/details?id=" + share.getPackageName(),
                    sent.getStringExtra(Intent.EXTRA_TEXT));
            assertNull("a second tap while one runs does nothing", shadowOf(share).getNextStartedActivity());
        }
    }

    @Test
    public void withNoAppToTakeItTheErrorShows() throws Exception {
        // With no activity registered for the package, no intent starts and the no_share_app toast
        // shows.
        share.findViewById(R.id.facebook).performClick();
        waitFor(() -> !share.busy);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(share.getString(R.string.no_share_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNativeStripSlidesUpAndPagesByItselfUntilTouched() {
        // The strip is visible with an animation running, and the pager holds nativeNo pages.
        View strip = share.findViewById(R.id.nativeLayout);
        LoopRecyclerViewPager pager = share.findViewById(R.id.native_view);
        int pages = share.getResources().getInteger(R.integer.nativeNo);
        int scrollTime = share.getResources().getInteger(R.integer.nativeScrollTime);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertNotNull(strip.getAnimation());
        assertEquals(pages, pager.getAdapter().getItemCount());

        // Each scrollTime moves on one page and the last step wraps to 0; with 3 pages the
        // positions are 1, 2, 0.
        for (int page = 1; page <= pages; page++) {
            idleFor(scrollTime);
            assertEquals(page % pages, pager.getCurrentPosition());
        }

        // After a tap, two more intervals pass and the pager stays at 0, so the automatic paging
        // has stopped.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        idleFor(2 * scrollTime);
        assertEquals(0, pager.getCurrentPosition());
    }

    @Test
    public void closingTheScreenStopsThePaging() {
        // The test reads the screen's handler and scroll runnable directly; destroying the screen
        // must remove the pending callback.
        assertTrue(share.handler.hasCallbacks(share.scrollRunnable));
        controller.pause().stop().destroy();
        assertFalse(share.handler.hasCallbacks(share.scrollRunnable));
    }
}
