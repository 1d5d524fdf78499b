// Thin name for the support library's ActivityCompat (com.android.support:support-compat), as the
// app's sources call it.
package android.support.v4.app;

import android.content.Context;

public class a extends ActivityCompat {

    /** ActivityCompat.checkSelfPermission. */
    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
