// Plain stand-in for the Unity Ads SDK's UI-thread helper.
package com.unity3d.ads.misc;

import android.os.Handler;
import android.os.Looper;

public final class Utilities {
    private Utilities() {}

    /** Runs the task now when on the main thread, else posts it to the main looper. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) { task.run(); } else { new Handler(Looper.getMainLooper()).post(task); }
    }
}
