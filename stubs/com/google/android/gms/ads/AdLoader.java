// Plain stand-in for the AdMob SDK's native ad loader: nothing is fetched, paid or tracked;
// loadAds hands out made-up ads ("Ad 1", "Ad 2", ...) at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    /** Calls onUnifiedNativeAdLoaded once per ad, count times, before returning. */
    public void loadAds(AdRequest request, int count) {
        // Exactly count ads; the real loader may deliver fewer than asked.
        for (int i = 1; i <= count && nativeListener != null; i++) {
            nativeListener.onUnifiedNativeAdLoaded(new MadeUpAd("Ad " + i, "Open"));
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {}

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /** Accepted and unused: the stand-in never fails to load. */
        public Builder withAdListener(AdListener listener) { return this; }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(nativeListener); }
    }

    private static class MadeUpAd extends UnifiedNativeAd {
        private final String headline;
        private final String callToAction;

        MadeUpAd(String headline, String callToAction) {
            this.headline = headline;
            this.callToAction = callToAction;
        }

        @Override
        public String getHeadline() { return headline; }

        @Override
        public String getCallToAction() { return callToAction; }
    }
}
