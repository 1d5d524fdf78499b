// Thin name for Universal Image Loader's WeakMemoryCache, as the app's sources call it.
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c extends WeakMemoryCache {
}
