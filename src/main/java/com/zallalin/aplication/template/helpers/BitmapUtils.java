/*
 * Decodes drawable resources at reduced size. decodeSampledResource first reads only the
 * dimensions, then gets a power-of-two factor from calculateInSampleSize and decodes with it.
 */
package com.zallalin.aplication.template.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {


            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            // Doubles the factor while both halved sides still exceed the request. For example,
            // 4000×3000 with a 1000×1000 request gives halves of 2000×1500; factor 1 passes,
            // factor 2 fails (1000 is not > 1000), so 2 is returned and the decode is about
            // 2000×1500.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode the call returns no bitmap; it only fills outWidth and outHeight.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);

    }
}
