// Plain stand-in for Play services' availability check: it always reports Play services as
// available (code 0), since these stand-ins take their place.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    /** Always 0: available. */
    public int isGooglePlayServicesAvailable(Context context) { return 0; }

    /** A plain dialog saying Play services are unavailable; null for code 0. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == 0) { return null; }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
