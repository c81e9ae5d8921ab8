/*
 * Sends the toggle action with data toggle:1 to NotificationToggleReceiver, then checks that Wi-Fi
 * has flipped and that notification 9901 has been posted.
 */
package com.beldelin.dodo.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.calvetec.savior.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationToggleReceiverTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void theFirstToggleSwitchesWifiAndTheNotificationFollows() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Compared against the state before the toggle rather than a fixed value, so the test
        // holds whichever way Wi-Fi starts.
        boolean before = wifi.isWifiEnabled();

        new NotificationToggleReceiver().onReceive(app,
                new Intent("com.beldelin.dodo.ACTION_TOGGLE", Uri.parse("toggle:1")));

        assertEquals(!before, wifi.isWifiEnabled());
        // Only the notification's presence is checked, not its content.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9901));
    }
}
