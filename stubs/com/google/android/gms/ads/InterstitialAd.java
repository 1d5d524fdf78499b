// Plain stand-in for the AdMob SDK's interstitial: nothing is fetched, paid or tracked; loadAd
// marks it loaded at once; show() opens it at once and closes it on the main looper's next turn,
// as a user closing it would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /** Marks the ad loaded, then calls onAdLoaded before returning. */
    public void loadAd(AdRequest request) {
        // Loading never fails here; the real ad may call onAdFailedToLoad instead, and only later.
        loaded = true;
        if (listener != null) { listener.onAdLoaded(); }
    }

    public boolean isLoaded() { return loaded; }

    /**
     * Does nothing unless loaded. Otherwise marks the ad unloaded and calls onAdOpened; onAdClosed
     * follows from the main looper (a listener may load it again from there).
     */
    public void show() {
        if (!loaded) { return; }
        loaded = false;
        if (listener != null) {
            final AdListener shown = listener;
            shown.onAdOpened();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() { shown.onAdClosed(); }
            });
        }
    }
}
