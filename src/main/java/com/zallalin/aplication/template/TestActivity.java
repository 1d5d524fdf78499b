/*
 * Shows SharedState.previewBitmap in the layout's imagePreview view if the layout has one, and
 * does nothing else.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.helpers.SharedState;

public class TestActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        if(findViewById(R.id.imagePreview) != null) {

            ((ImageView) findViewById(R.id.imagePreview)).setImageBitmap(SharedState.getInstance().previewBitmap);
        }
    }


}
