package com.zallalin.aplication.template;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.e.a;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.a.a.a.b.a.c;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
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
		// Must run before anything reads the static density, screen size or diagonal fields.
		physicalDiagonal = computeScreenMetrics(getApplicationContext());
		initImageLoader();
		// Each count is raised by one after counting. Callers therefore see one more than the
		// numbered FaceParts fields found.
		SharedState.getInstance().countFaceParts();
		SharedState.eyesCount++;
		SharedState.noseCount++;
		SharedState.headCount++;
		SharedState.mouthCount++;
	}

	private void initImageLoader(){
		com.a.a.b.b_2 options = new com.a.a.b.b_2.a()
				.a(true)
				.a(com.a.a.b.a.a_2.EXACTLY)
				.a(Bitmap.Config.RGB_565)
				.a();

		d_2 config = new d_2.a(getApplicationContext())
				.a(options)
				.a(new c())
				.a();

		c_2.a().a(config);
	}

	public static double computeScreenMetrics(Context context){
		double screenDiagonal;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int width=dm.widthPixels;
		int height=dm.heightPixels;
		int dens=dm.densityDpi;
		// Dividing pixels by dpi gives inches. For example, 1080×1920 px at 480 dpi gives 2.25 × 4
		// in, a diagonal of about 4.59 in.
		double wi=(double)width/(double)dens;
		double hi=(double)height/(double)dens;
		double x = Math.pow(wi,2);
		double y = Math.pow(hi,2);
		screenDiagonal = Math.sqrt(x+y);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double screenHypotenuse = Math.sqrt((metrics.widthPixels * metrics.widthPixels) + (metrics.heightPixels * metrics.heightPixels));
		diagonalInches = screenHypotenuse / metrics.densityDpi;
		density = metrics.density;
		// Tablets get a larger scale factor. For example, a base density of 2.0 on a screen over 9
		// in becomes 4.0.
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
		// Runs in attachBaseContext because this must happen before onCreate and before any other
		// class loads.
		a.a(this);
	}
}
