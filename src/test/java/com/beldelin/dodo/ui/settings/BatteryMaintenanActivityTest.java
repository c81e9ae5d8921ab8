/*
 * Checks that BatteryMaintenanActivity loads its tips page from the app's assets; the helper is
 * shared with the other tips screens.
 */
package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryMaintenanActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTheBundledTipsPage() throws Exception {
        assertShowsAsset(Robolectric.setupActivity(BatteryMaintenanActivity.class), R.id.battery_maintena_info,
                "Battery_Tips.htm");
    }

    /** The screen's web view shows the asset, which ships with the app. */
    static void assertShowsAsset(Activity activity, int webViewId, String asset) throws Exception {
        WebView page = (WebView) activity.findViewById(webViewId);
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Reading one byte shows the asset exists and is not empty; open throws if the file is
        // missing.
        assertTrue(activity.getAssets().open(asset).read() != -1);
    }
}
