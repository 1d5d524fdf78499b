// Plain stand-in for the Google consent SDK: nothing is asked of or sent to any server. The
// status is kept in the app's own SharedPreferences file "consent_stand_in" (key
// "consent_status") and read back on every request, so a stored choice skips the dialog next
// launch.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFS = "consent_stand_in";
    private static final String KEY = "consent_status";
    private final Context context;

    private ConsentInformation(Context context) { this.context = context; }

    /** A fresh object each call; all state lives in the prefs file. */
    public static ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new ConsentInformation(app != null ? app : context);
    }

    public void addTestDevice(String deviceId) {}

    /** Calls onConsentInfoUpdated with the stored status (UNKNOWN if none) before returning. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Never calls onFailedToUpdateConsentInfo; the real SDK does when the update request
        // fails.
        listener.onConsentInfoUpdated(storedStatus());
    }

    /** Always true: nothing here can tell the user's location. */
    public boolean isRequestLocationInEeaOrUnknown() { return true; }

    public void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString(KEY, status.name()).apply();
    }

    private ConsentStatus storedStatus() {
        String name = prefs().getString(KEY, null);
        if (name != null) {
            for (ConsentStatus s : ConsentStatus.values()) { if (s.name().equals(name)) { return s; } }
        }
        return ConsentStatus.UNKNOWN;
    }

    private SharedPreferences prefs() { return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE); }
}
