// Thin name for Universal Image Loader's ImageScaleType, as the app's sources call it. An enum
// cannot be subclassed, so each constant hands on to the real one.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum a_2 {
    EXACTLY(ImageScaleType.EXACTLY);

    public final ImageScaleType type;

    a_2(ImageScaleType type) {
        this.type = type;
    }
}
