// Thin name for the support library's ContextCompat (com.android.support:support-compat), as the
// app's sources call it.
package android.support.v4.content;

import android.content.Context;

public class a_2 extends ContextCompat {

    /** ContextCompat.checkSelfPermission. */
    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
