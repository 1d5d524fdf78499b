package com.zallalin.aplication.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.start.AdsManager;

/**
 * Home screen: opens the camera. It sets up every ad type here, so the exit ad and the action ads
 * exist before later screens ask for them.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the camera button is wired, so ad setup is under way before the camera can
        // be opened.
        AdsManager.getInstance(this).initAds(AdsManager.adTypeAll);

        findViewById(R.id.openCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CameraActivity.class));
            }
        });
    }
}
