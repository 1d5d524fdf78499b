/*
 * Splash screen that first runs the consent check and, once consent is resolved, loads the
 * app-start interstitial, waits splashDuration milliseconds, opens MainActivity, shows the
 * interstitial if it has loaded and finishes itself. A back press sets backPressed, which stops
 * the launch both before the timer is posted and when it fires.
 */
package com.zallalin.aplication.template.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.MainActivity;

public class StartActivity extends Activity implements ConsentManager.ConsentCallback {
    boolean backPressed = false;
    ConsentManager consentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //loading layout with progress bar
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_start);
        consentManager = new ConsentManager(this);
        consentManager.requestConsent();
    }

    //method for starting main activity
    private void startSplashTimer() {
        // A back press before consent resolved stops the launch and its ad as well.
        if (backPressed) {
            return;
        }
        // Loading starts here so the ad has the splash time to load; if it is not ready,
        // showStartInterstitial returns false and MainActivity opens anyway.
        AdsManager.getInstance(this).loadStartInterstitial();
        //retrieving from resources
        int splashDuration = getResources().getInteger(R.integer.splashDuration);
        //starting main activity after specified duration
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the user may press back during the delay.
                if (!backPressed) {
                    findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    AdsManager.getInstance(StartActivity.this).showStartInterstitial();
                    finish();
                }
            }
        }, splashDuration);
    }

    @Override
    protected void onDestroy() {
        // Closes a consent dialog that is still open so its window does not outlive the activity.
        consentManager.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, but the consent callback and the posted
        // Runnable can still run afterwards, so the flag is what stops them.
        backPressed=true;
    }

    @Override
    public void onConsentResolved() {
        startSplashTimer();
    }
}
