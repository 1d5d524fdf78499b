/*
 * At process start this records screen metrics in static fields, sets up the Universal Image
 * Loader singleton and initialises the face-part counts in SharedState. computeScreenMetrics fills
 * density, diagonalInches, screenWidth and screenHeight as side effects, and its return value
 * becomes physicalDiagonal. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.zallalin.aplication.template;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zallalin.aplication.template.helpers.SharedState;

public class UIApplication extends Application {


	public static float density;
	public static float screenWidth;
	public static float screenHeight;
	public static double physicalDiagonal;
	public static double diagonalInches;

	@Override
	public void onCreate() {
		super.onCreate();
		physicalDiagonal = computeScreenMetrics(getApplicationContext());
		initImageLoader();
		SharedState.getInstance().countFaceParts();
		// Must follow countFaceParts, which zeroes the counts; each count then ends one above the
		// number of matching fields.
		SharedState.eyesCount++;
		SharedState.noseCount++;
		SharedState.headCount++;
		SharedState.mouthCount++;
	}

	private void initImageLoader(){
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, and the weak
		// memory cache lets the garbage collector reclaim cached bitmaps.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.build();

		ImageLoader.getInstance().init(config);
	}

	public static double computeScreenMetrics(Context context){
		double screenDiagonal;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int width=dm.widthPixels;
		int height=dm.heightPixels;
		int dens=dm.densityDpi;
		// For example, 1080×1920 px at 480 dpi gives 2.25 × 4 inches, so the diagonal is
		// sqrt(5.0625 + 16) ≈ 4.59 inches.
		double wi=(double)width/(double)dens;
		double hi=(double)height/(double)dens;
		double x = Math.pow(wi,2);
		double y = Math.pow(hi,2);
		screenDiagonal = Math.sqrt(x+y);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double screenHypotenuse = Math.sqrt((metrics.widthPixels * metrics.widthPixels) + (metrics.heightPixels * metrics.heightPixels));
		diagonalInches = screenHypotenuse / metrics.densityDpi;
		density = metrics.density;
		// Density is doubled for screens over 9 inches and multiplied by 1.5 for those over 6; for
		// example, 1.0 on a 10.1-inch screen becomes 2.0.
		if (diagonalInches > 9) { //10 inch tablet
			density *= 2.0f;
		} else if (diagonalInches > 6) { //7 inch tablet
			density *= 1.5f;
		}
		Display display = wm.getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		return screenDiagonal;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing here makes the classes in secondary dex files loadable before onCreate runs.
		MultiDex.install(this);
	}
}
