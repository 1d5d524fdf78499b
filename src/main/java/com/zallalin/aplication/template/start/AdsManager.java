/*
 * Manages ad loading and display with two SDKs: Unity Ads video, used for the exit ad and rewarded
 * video, and Google Mobile Ads interstitials, banners and native ads. Callers share one instance
 * from getInstance, which rebinds it to the calling activity and copies the stored "npa" choice
 * into the extras bundle that every later ad request carries. Action interstitials are built from
 * parallel string arrays, and each one shows on every interval-th request for its action. The
 * static flags adShowing and interstitialShown are set when an ad opens or is shown and cleared
 * when it closes, so a second ad is held back meanwhile.
 */
package com.zallalin.aplication.template.start;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.AnimalFaceSelfieCamera.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;

import java.util.ArrayList;

public class AdsManager {
    /**
     * Type codes for initAds; initAds tests the Unity and action codes separately, so adTypeAll
     * enters both branches.
     */
    public static int adTypeUnity = 1;
    public static int adTypeAction = 2;
    public static int adTypeAll = 3;
    /**
     * Static, so it is shared across activities; set by onAdOpened and onUnityAdsStart, and
     * cleared when an ad closes or finishes, or by clearAdShowing.
     */
    public static boolean adShowing = false;
    /**
     * Holds the result of the last showActionAd; while true, showActionAd returns false for every
     * action until an interstitial closes or a Unity ad finishes.
     */
    public static boolean interstitialShown = false;
    private static AdsManager instance;
    /**
     * Replaced by a new list on each loadNativeAds call, so it is null until the first call.
     */
    ArrayList<UnifiedNativeAd> nativeAds;
    /**
     * Filled once by initAds with one entry per configured action; showActionAd matches entries by
     * name, ignoring case.
     */
    ArrayList<Interstitial> actionInterstitials = new ArrayList<>();
    Interstitial startInterstitial;
    String testDeviceId = "7EFE9A8A38F64B66B41E6EC32296B832";
    boolean debug = false;
    Activity activity;
    UnityAdsListener unityListener;
    /**
     * Attached as network extras to every AdRequest built here; getInstance rewrites its "npa"
     * entry.
     */
    Bundle adExtras;
    SharedPreferences prefs;

    public AdsManager(Activity activity) {
        this.activity = activity;
        adExtras = new Bundle();
        // Same preferences file that ConsentManager writes the "npa" choice into.
        prefs = activity.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The stored activity is replaced on each call, so later finish, show and Toast calls act on
     * the latest caller.
     */
    public static synchronized AdsManager getInstance(Activity activity) {
        if (instance == null) { instance = new AdsManager(activity);}
        instance.activity = activity;
        // Read again on each call, so a choice saved by the consent dialog applies to requests
        // built after the next getInstance; with nothing stored, "1" is used.
        instance.adExtras.putString("npa", instance.prefs.getString("npa", "1"));
        return instance;
    }

    /**
     * Resets adShowing only while the bound activity is finishing; otherwise the flag is left for
     * the ad callbacks to clear.
     */
    public void clearAdShowing() {if (activity.isFinishing()) {adShowing = false;}}

    public void loadStartInterstitial() {
        // Unless the showAppStart resource equals "YES" in any case, startInterstitial stays null
        // and showStartInterstitial returns false.
        if (activity.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            startInterstitial = new Interstitial("start", activity.getString(R.string.appStart_adMob), 1);
        }
    }

    public boolean showStartInterstitial() {
        // Does not wait: loading starts in the Interstitial constructor, so a call soon after
        // loadStartInterstitial may find the ad not yet loaded and return false.
        if (startInterstitial != null && startInterstitial.ad != null && startInterstitial.ad.isLoaded()) {
            startInterstitial.ad.show();
            return true;
        }
        return false;
    }

    // type 1: Unity only, 2: action interstitials only, 3: both
    public void initAds(int type) {
        if (type == adTypeUnity || type == adTypeAll) {
            // Guards against initializing Unity Ads again when initAds runs more than once.
            if (!UnityAds.isInitialized()) {
                unityListener = new UnityAdsListener();
                UnityAds.initialize(activity, activity.getString(R.string.unityAd), unityListener, debug);
                UnityAds.setListener(unityListener);
                UnityAds.setDebugMode(debug);
            }
        }
        if (type == adTypeAction || type == adTypeAll) {
            // The list is built only once per instance; later calls leave the existing entries and
            // their loaded ads in place.
            if (actionInterstitials.size() == 0) {
                String[] actionNames = activity.getResources().getStringArray(R.array.actionNames);
                String[] adMobInters = activity.getResources().getStringArray(R.array.actionAdMob);
                String[] fireIntervals = activity.getResources().getStringArray(R.array.actionFire);
                // All three arrays must have the same length, or no action interstitials are
                // created and showActionAd returns false for every name. Example: names
                // {"save","share"} with fire {"3","2"} shows "save" on its 3rd, 6th and later
                // multiples of 3, and "share" on every 2nd.
                if (actionNames.length == adMobInters.length && actionNames.length == fireIntervals.length) {
                    for (int i = 0; i < actionNames.length; i++) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric fire
                        // entry; an entry of "0" gives an interval that tryShow treats as never
                        // showing.
                        actionInterstitials.add(new Interstitial(actionNames[i], adMobInters[i], Integer.valueOf(fireIntervals[i])));
                    }
                }
            }
        }
    }

    public void showExitAd() {
        // With exit ads enabled and no ad showing, a ready Unity video is shown and the activity
        // is finished later by onUnityAdsFinish; in every other case the activity finishes at
        // once.
        if (activity.getString(R.string.showAppExit).equalsIgnoreCase("YES") && !adShowing) {
                if (UnityAds.isReady()) {UnityAds.show(activity);} else if (activity != null && !activity.isFinishing()) {activity.finish();}
            }
        else if (activity != null && !activity.isFinishing()) {activity.finish();}
    }

    public boolean showActionAd(String actionName) {
        // Only the first entry whose name matches is tried; when interstitialShown is already
        // true, no entry matches and the method returns false.
        for (int i = 0; i < actionInterstitials.size(); i++) {
            if (actionInterstitials.get(i).actionName.equalsIgnoreCase(actionName) && !interstitialShown) {
                // tryShow advances that entry's counter even when nothing is shown, so each call
                // counts toward the interval.
                interstitialShown = actionInterstitials.get(i).tryShow();
                return interstitialShown;
            }
        }
        return false;
    }

    public void loadBanner(final ViewGroup container) {
        // Does nothing for a null container or when the showBanner resource is not "YES".
        if (container != null) {
        if (activity.getString(R.string.showBanner).equalsIgnoreCase("YES")) {
            // Empties the container on the UI thread, so earlier views are gone while the new
            // banner loads.
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.removeAllViews();
                }
            });
            final AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getString(R.string.banner_adMob));
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Removing all views before addView keeps only this banner in the container
                    // and avoids adding a view that already has a parent if onAdLoaded runs again.
                    container.removeAllViews();
                    container.addView(adView);
                    if (debug) {Log.e("TEST", "AdMob Banner Loaded");}
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (debug) {Log.e("TEST", "AdMob Interstitial Failed");}
                }
            });
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(debug?testDeviceId :"").addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
            adView.loadAd(adRequest);
        }
        }
    }

    public void loadNativeAds(final NativeAdListener listener, final int count) {
        // A new list per call; loadAds asks for count ads, and the listener hears onNativeLoaded
        // only when the list size reaches exactly count. Example: count 3 with one failure gives
        // onNativeFailed and a list of 2, with no onNativeLoaded.
        nativeAds = new ArrayList<>();
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getResources().getString(R.string.nativeAds_adMob))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        nativeAds.add(unifiedNativeAd);
                        if (nativeAds.size() == count) {listener.onNativeLoaded();}
                        if (debug) {Log.e("TEST", "AdMob Native Loaded");}
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        listener.onNativeFailed();
                        if (debug) {Log.e("TEST", "AdMob Native Failed: " + String.valueOf(errorCode));}
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAds(new AdRequest.Builder().addTestDevice(debug?testDeviceId :"").addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build(), count);
    }

    /**
     * Returns the list from the latest loadNativeAds, which may still be partly filled while ads
     * arrive.
     */
    public ArrayList<UnifiedNativeAd> getNativeAds() {return nativeAds;}

    public interface NativeAdListener {
        void onNativeLoaded();
        void onNativeFailed();
    }

    /**
     * The bound activity must implement this for the "rewardedVideo" placement, since
     * onUnityAdsFinish casts the activity to it.
     */
    public interface RewardListener {
        void onRewarded();
    }

    /**
     * Inner class that uses the outer activity, debug flag and adExtras; its constructor starts
     * loading the ad at once.
     */
    public class Interstitial {
        String actionName;
        /**
         * Shows on every interval-th tryShow; 0 means it never shows.
         */
        int interval;
        int showCount = 0;
        /**
         * Counts consecutive load failures; reset only after the ad closes.
         */
        int failCount = 0;
        InterstitialAd ad;

        private Interstitial(String actionName, String unitId, int fireCount) {
            this.actionName = actionName;
            interval = fireCount;
            ad = new InterstitialAd(activity);
            ad.setAdUnitId(unitId);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // After a close, loads the next ad so a later tryShow can find one ready, then
                    // clears both static flags.
                    failCount = 0;
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(debug?testDeviceId :"")
                            .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                            .build();
                    if (ad != null) {ad.loadAd(adRequest);}
                    adShowing = false;
                    interstitialShown = false;
                    if (debug) {Log.e("TEST", "AdMob Interstitial Closed");}
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Failures 1 to 3 each trigger a reload; after the 4th this Interstitial stops
                    // trying, and since an ad that never loads never closes, the count is not
                    // reset.
                    failCount++;
                    if (failCount<4) {if (ad != null) {
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice(debug?testDeviceId :"")
                                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                                .build();
                        ad.loadAd(adRequest);
                    }}
                    if (debug) {Log.e("TEST", "AdMob Interstitial Failed to Load");}
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (debug) {Log.e("TEST", "AdMob Interstitial Left Application");}
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (debug) {Log.e("TEST", "AdMob Interstitial Loaded");}
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Set on open so tryShow and showExitAd hold back further ads while this one
                    // is on screen.
                    adShowing = true;
                    if (debug) {Log.e("TEST", "AdMob Interstitial Opened");}
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(debug?testDeviceId :"")
                    .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                    .build();
            ad.loadAd(adRequest);
        }

        // shows the ad on every interval-th call, if it is loaded
        private boolean tryShow() {
            // Example with interval 3: calls 1 and 2 return false; call 3 shows the ad if it is
            // loaded and no other ad is showing, otherwise that turn is lost and the next chance
            // is call 6.
            if (interval != 0) {
                showCount++;
                if (showCount % interval == 0) {
                    if (!adShowing && ad != null && ad.isLoaded()) {
                        ad.show();
                        return true;
                    }
                    else {return false;}
                }
                else {return false;}
            }
            else {return false;}
        }
    }

    /**
     * Receives Unity Ads events and ends the exit and rewarded-video flows.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {if (debug) {Log.e("TEST", "UnityAds Video Ready");}}

        @Override
        public void onUnityAdsStart(String s) {
            adShowing = true;
            if (debug) {Log.e("TEST", "UnityAds Video Start");}
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Clears both flags. The "rewardedVideo" placement rewards the activity on COMPLETED
            // and shows an error Toast otherwise. Any other placement is taken as the exit ad and
            // finishes the activity, which is where showExitAd's finish happens.
            adShowing = false;
            interstitialShown = false;
            if (s.equals("rewardedVideo")){
                if (finishState == UnityAds.FinishState.COMPLETED) {((RewardListener)activity).onRewarded();
                } else {Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();}
            }
            else if (activity != null && !activity.isFinishing()) {
                if (debug) {Log.e("TEST", "UnityAds Video App Finish");}
                activity.finish();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {if (debug) {Log.e("TEST", "UnityAds Video Error");}}
    }
}
