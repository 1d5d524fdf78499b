/*
 * Checks that TestActivity shows the bitmap found in SharedState.previewBitmap when it is created.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.helpers.SharedState;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreviewScreenTest extends AppTest {

    @Test
    public void showsTheSharedPreview() {
        // assertSame compares identity, so the image view must hold this very 40x30 bitmap and not
        // a copy or a rescaled one.
        Bitmap preview = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        SharedState.getInstance().previewBitmap = preview;
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.imagePreview);
        assertSame(preview, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
