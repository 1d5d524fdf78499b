// Plain stand-in for the Unity Ads SDK: nothing is fetched, paid or tracked. Its one made-up
// placement, "video", is ready once initialized; show() "plays" it at once. State is static and
// lasts for the process.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    private static final String PLACEMENT = "video";
    private static boolean initialized;
    private static IUnityAdsListener listener;

    private UnityAds() {}

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    public static boolean isInitialized() { return initialized; }

    /** Marks the SDK initialized. */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        // gameId and testMode are ignored. The real SDK downloads ads and reports readiness later
        // through onUnityAdsReady, which is never called here.
        initialized = true;
        listener = adsListener;
    }

    public static void setListener(IUnityAdsListener adsListener) { listener = adsListener; }

    public static void setDebugMode(boolean debugMode) {}

    public static boolean isReady() { return initialized; }

    /**
     * Calls onUnityAdsStart("video") then onUnityAdsFinish("video", COMPLETED) before returning;
     * if not initialized, calls onUnityAdsError(NOT_INITIALIZED, ...) instead.
     */
    public static void show(Activity activity) {
        if (listener == null) { return; }
        if (!initialized) {
            listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
            return;
        }
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
