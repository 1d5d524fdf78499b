// Thin name for Universal Image Loader's ImageLoaderConfiguration and its Builder, as the app's
// sources call them. The real classes cannot be subclassed, so this hands on to them.
package com.a.a.b;

import android.content.Context;

import com.a.a.a.b.a.c;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 {
    final ImageLoaderConfiguration configuration;

    d_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a {
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** defaultDisplayImageOptions. */
        public a a(b_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** memoryCache. */
        public a a(c memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        /** build. */
        public d_2 a() {
            return new d_2(builder.build());
        }
    }
}
