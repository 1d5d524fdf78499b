// Plain stand-in for the AdMob SDK's banner: a 50dp-high text view that says "Ad". Nothing is
// fetched, paid or tracked; loadAd "loads" at once and tells the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 245, 157));
        setTextColor(Color.BLACK);
        // Always 50dp; a real smart banner takes 32, 50 or 90dp by screen height.
        int height = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setHeight(height);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /** Calls the listener's onAdLoaded synchronously, before returning. */
    public void loadAd(AdRequest request) {
        if (listener != null) { listener.onAdLoaded(); }
    }
}
