// Thin name for Universal Image Loader's ImageLoader
// (com.nostra13.universalimageloader:universal-image-loader), as the app's sources call it.
package com.a.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class c_2 extends ImageLoader {
    private static c_2 instance;

    /** The instance, as ImageLoader.getInstance. */
    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** ImageLoader.init. */
    public void a(d_2 configuration) {
        init(configuration.configuration);
    }
}
