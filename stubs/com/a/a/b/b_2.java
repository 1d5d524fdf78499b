// Thin name for Universal Image Loader's DisplayImageOptions and its Builder, as the app's sources
// call them. The real classes cannot be subclassed, so this hands on to them.
package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class b_2 {
    final DisplayImageOptions options;

    b_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory. */
        public a a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** imageScaleType. */
        public a a(com.a.a.b.a.a_2 scaleType) {
            builder.imageScaleType(scaleType.type);
            return this;
        }

        /** bitmapConfig. */
        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** build. */
        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}
