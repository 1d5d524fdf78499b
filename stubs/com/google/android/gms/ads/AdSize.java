// Plain stand-in for the AdMob SDK's banner size: only the one size the app asks for; the
// stand-in banner is always 50dp high.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
