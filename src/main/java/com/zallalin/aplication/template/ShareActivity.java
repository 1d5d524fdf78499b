/*
 * Shows the bitmap stored in SharedState.shareBitmap and lets the user save it to the gallery or
 * share it to Instagram, Facebook or Twitter, with an auto-scrolling pager of native ads below.
 * The busy flag gates clicks: onClick sets it, and the saver and share callbacks (onImageSaved,
 * hideProgress, onShareFinished) clear it. Native ads are requested in onCreate; onNativeLoaded
 * builds the pager and starts a Handler loop that scrolls it, and a touch on the pager or
 * onDestroy stops that loop. Permission results go to the most recent ImageSaver.
 */
package com.zallalin.aplication.template;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.AnimalFaceSelfieCamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.zallalin.aplication.template.helpers.SharedState;
import com.zallalin.aplication.template.helpers.saving.ImageSaver;
import com.zallalin.aplication.template.helpers.sharing.ShareHelper;
import com.zallalin.aplication.template.customComponents.NativeAdAdapter;
import com.zallalin.aplication.template.start.AdsManager;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
        ImageSaver.SaveCallback, ShareHelper.ShareCallback, AdsManager.NativeAdListener {
    private ImageView mainImage;
    private ImageView previewImage;
    private ImageView galleryButton;
    private ImageView instagramButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ProgressBar progressBar;

    /**
     * Stays null until the first onNativeLoaded call runs setupNativePager.
     */
    LoopRecyclerViewPager nativePager;
    /**
     * Non-null only while the auto-scroll loop runs; startAutoScroll and the touch listener treat
     * null as "not scrolling".
     */
    Handler handler;
    Runnable scrollRunnable;
    ArrayList<UnifiedNativeAd> nativeAds;
    /**
     * Kept in a field so onRequestPermissionsResult can reach it; each gallery click replaces it.
     */
    ImageSaver imageSaver;
    // Blocks further clicks until the current action has finished
    boolean busy = false;
    /**
     * Needs setContentView to have run first, or every lookup returns null.
     */
    private void initViews() {
        mainImage       = findViewById(R.id.imageView);
        previewImage    = findViewById(R.id.imagePreview);

        galleryButton   = findViewById(R.id.gallery);
        instagramButton = findViewById(R.id.instagram);
        facebookButton  = findViewById(R.id.facebook);
        twitterButton   = findViewById(R.id.twitter);

        progressBar     = findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();
        previewImage.setImageBitmap(SharedState.getInstance().shareBitmap);
        setListeners();
        // The count comes from resources, and this activity is the listener, so results arrive in
        // onNativeLoaded or onNativeFailed.
        AdsManager.getInstance(this).loadNativeAds(this,getResources().getInteger(R.integer.nativeNo));
    }

    private void setListeners() {
        galleryButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        mainImage.setOnClickListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onResume(){
        // Runs on every resume, including the return from a launched share target.
        ShareHelper.getInstance().reset();
        super.onResume();

        AdsManager.getInstance(this).initAds(AdsManager.adTypeAction);
    }



    @Override
    public void onClick(View v) {

        // A click that comes while an earlier action is still pending is dropped.
        if (!busy) {
            busy = true;
            switch (v.getId()) {



                case R.id.instagram:

                    // The three networks make the same share call; only the package passed to
                    // restrictToPackages afterwards differs.
                    ShareHelper.getInstance().shareImage(this, SharedState.getInstance().shareBitmap, "https://play.google.com/store/apps/details?id=", getString(R.string.message), getString(R.string.title));
                    ShareHelper.getInstance().restrictToPackages(ShareHelper.getInstance().instagramPackage);
                    break;

                case R.id.gallery:
                    // Progress and the result come back through showProgress, onImageSaved and
                    // hideProgress.
                    imageSaver = new ImageSaver(this);
                    imageSaver.saveImage(SharedState.getInstance().shareBitmap);
                    break;


                case R.id.facebook:

                    ShareHelper.getInstance().shareImage(this, SharedState.getInstance().shareBitmap, "https://play.google.com/store/apps/details?id=", getString(R.string.message), getString(R.string.title));
                    ShareHelper.getInstance().restrictToPackages(ShareHelper.getInstance().facebookPackage);
                    break;

                case R.id.twitter:

                    ShareHelper.getInstance().shareImage(this, SharedState.getInstance().shareBitmap, "https://play.google.com/store/apps/details?id=", getString(R.string.message), getString(R.string.title));
                    ShareHelper.getInstance().restrictToPackages(ShareHelper.getInstance().twitterPackage);
                    break;

                case R.id.imageView:
                    // Leaving the screen triggers no callback, so busy is cleared here.
                    busy = false;
                    onBackPressed();
                    break;

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until the gallery button has been pressed once.
        if (imageSaver != null) {
            imageSaver.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageSaved() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // After a save the progress bar is hidden, a toast and an action ad are shown, and clicks
        // are enabled again.
        Toast.makeText(this, getString(R.string.imageSaved), Toast.LENGTH_SHORT).show();
        AdsManager.getInstance(this).showActionAd("onSave");
        busy = false;

    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Clearing busy here lets clicks work again when the saver hides progress without
        // reporting a save.
        busy = false;
    }

    @Override
    public void onShareFinished(boolean succeed,String error) {
        busy = false;
        // An error toast appears only on failure; the action ad is requested either way.
        if(!succeed) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        AdsManager.getInstance(this).showActionAd("onShare");

    }
    public static int dpToPx(int dp) {
        // Uses the system density and truncates; for example 82 dp at density 2.0 gives 164 px and
        // at 1.5 gives 123 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * The first load builds and reveals the pager, and later loads only swap in a new adapter.
     * Both paths then call startAutoScroll, which does nothing if the loop is already running.
     */
    private void setupNativePager(){
        nativePager = findViewById(R.id.native_view);
        nativeAds = AdsManager.getInstance(this).getNativeAds();
        if(nativePager!=null && nativePager.getAdapter()==null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayout.HORIZONTAL, false);

            nativePager.setTriggerOffset(0.1f);
            nativePager.setFlingFactor(0.1f);
            nativePager.setLayoutManager(layoutManager);
            nativePager.setAdapter(new NativeAdAdapter(this, nativeAds, 2));
            nativePager.setSinglePageFling(false);
            // Any touch cancels the pending scroll and nulls the handler, so auto-scroll stops
            // until startAutoScroll runs again; returning false lets the pager still handle the
            // gesture.
            nativePager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (handler != null) {
                        handler.removeCallbacks(scrollRunnable);
                    }
                    handler = null;
                    return false;
                }
            });
            findViewById(R.id.nativeLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.nativeLayout).setAlpha(1);
            // The height is changed on the existing params object, which sets the ad strip to 82
            // dp.
            RelativeLayout.LayoutParams nativeParams = (RelativeLayout.LayoutParams) findViewById(R.id.nativeLayout).getLayoutParams();
            nativeParams.height = dpToPx(82);
            // One animation instance drives both views, so the buttons and the ad strip slide
            // together.
            Animation slideUp = AnimationUtils.loadAnimation(this,R.anim.slide_up);
            findViewById(R.id.buttonslayout).startAnimation(slideUp);
            findViewById(R.id.nativeLayout).startAnimation(slideUp);
        }else{
            nativePager.setAdapter(new NativeAdAdapter(this, nativeAds, 2));
        }
        // The resource value is used as the delay in milliseconds between page moves.
        startAutoScroll((long)getResources().getInteger(R.integer.nativeScrollTime));
    }
    /**
     * The null check stops repeated calls from stacking parallel loops. Each run moves one page
     * and reposts itself with the same delay through the handler field. With 3 items, position 2
     * jumps straight back to 0 without animation, and position 0 smooth-scrolls to 1.
     */
    public void startAutoScroll(final long scrollDelay) {
        if(handler==null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (nativePager.getCurrentPosition() == nativePager.getAdapter().getItemCount() - 1) {
                        nativePager.scrollToPosition(0);
                    } else {
                        nativePager.smoothScrollToPosition((nativePager.getCurrentPosition() + 1) % nativePager.getAdapter().getItemCount());
                    }

                    handler.postDelayed(this, scrollDelay);
                }
            };

            // The no-argument Handler binds to the calling thread's Looper, which is the main
            // thread here, so the runnable runs on the UI thread.
            handler = new Handler();
            handler.postDelayed(scrollRunnable, scrollDelay);
        }
    }
    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes any pending scroll so the runnable cannot touch the pager after the activity
            // is destroyed.
            handler.removeCallbacks(scrollRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onNativeLoaded() {
        setupNativePager();
    }

    @Override
    public void onNativeFailed() {

    }
}
