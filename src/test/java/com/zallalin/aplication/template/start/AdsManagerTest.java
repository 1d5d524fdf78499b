package com.zallalin.aplication.template.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.AnimalFaceSelfieCamera.R;
import com.google.android.gms.ads.AdView;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsManagerTest extends AppTest {

    /** A screen whose action-fire array is one short. */
    public static class ShortArrayActivity extends Activity {
        /**
         * Cached so that every call hands back the same wrapped Resources and the shortened array
         * stays in force.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] array = super.getStringArray(id);
                        // Only actionFire is cut to its first entry, so it no longer matches the
                        // length of the other arrays initAds reads.
                        return id == R.array.actionFire ? new String[]{array[0]} : array;
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void anActionAdShowsOnEveryIntervalthTimeAndNotWhileOneShows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsManager ads = AdsManager.getInstance(main);
        // The first actionFire entry is the interval for "onClick": with "3", the first two calls
        // return false and the third shows the ad.
        int interval = Integer.parseInt(main.getResources().getStringArray(R.array.actionFire)[0]);
        for (int i = 1; i < interval; i++) {
            assertFalse(ads.showActionAd("onClick"));
        }
        assertTrue(ads.showActionAd("onClick"));
        assertTrue(AdsManager.adShowing);

        // While adShowing is true, showActionAd refuses even a different name.
        assertFalse(ads.showActionAd("onSave"));
        idle();
        assertFalse("closed", AdsManager.adShowing);
        assertTrue(ads.showActionAd("onSave"));
        // A name with no configured interval never shows an ad.
        assertFalse("an unknown name", ads.showActionAd("onNothing"));
    }

    @Test
    public void arraysOfDifferentLengthsMakeNoActionAds() {
        Activity activity = Robolectric.buildActivity(ShortArrayActivity.class).setup().get();
        AdsManager ads = AdsManager.getInstance(activity);
        ads.initAds(AdsManager.adTypeAction);
        assertEquals(0, ads.actionInterstitials.size());
    }

    @Test
    public void theBannerGoesIntoItsContainer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout container = new RelativeLayout(main);
        AdsManager.getInstance(main).loadBanner(container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        // A null container must be accepted without throwing.
        AdsManager.getInstance(main).loadBanner(null);
    }

    @Test
    public void theStoredConsentChoiceReachesTheNextRequest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored choice, the extras default to "1", which is non-personalised.
        assertEquals("1", AdsManager.getInstance(main).adExtras.getString("npa"));
        main.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putString("npa", "0").apply();
        // getInstance is expected to read the preference again, so the new value shows up without
        // a new activity.
        assertEquals("0", AdsManager.getInstance(main).adExtras.getString("npa"));
    }
}
