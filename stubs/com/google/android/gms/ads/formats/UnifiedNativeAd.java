// Plain stand-in for the AdMob SDK's native ad: only a headline and a call to action, both
// made up by the stand-in loader. Nothing is fetched, paid or tracked.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
