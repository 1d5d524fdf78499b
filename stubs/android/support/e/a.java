// Thin name for the support library's MultiDex (com.android.support:multidex), as the app's
// sources call it. MultiDex is final, so this hands on to it.
package android.support.e;

import android.content.Context;

import android.support.multidex.MultiDex;

public class a {

    /** MultiDex.install. */
    public static void a(Context context) {
        MultiDex.install(context);
    }
}
