/*
 * Drives BootReceiver directly under Robolectric and checks what a boot broadcast and a forwarded
 * mobile-data change leave in the shadowed application. It also checks that the listener service
 * closes its settings cursor when destroyed. The second test joins MobileDataObserver to
 * BootReceiver: it captures the broadcast the observer sends and replays it into a new receiver,
 * so both halves are checked as one path.
 */
package com.beldelin.dodo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;

import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.model.BatteryState;
import com.beldelin.dodo.ui.settings.LowBatteryNotifyActivity;
import com.calvetec.savior.Host;
import com.calvetec.savior.service.Modes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Robolectric's application, passed to the receiver as its context; its shadow records the
     * activities started and the broadcasts sent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts estimate callbacks; it is an instance field so the anonymous listener below can
     * increment it.
     */
    private int estimates;

    @Test
    public void bootStartsTheWatchRemindsOfALowBatteryAndSetsThePush() {
        // Enabled first so the assertion below shows the boot path turning the setting off;
        // without it assertFalse would pass whatever the receiver did.
        AppSettings.enable();
        // 10% while discharging is the state under which the low-battery reminder activity is
        // expected to start.
        Host.setBattery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(AppSettings.isEnabled());
        assertEquals(LowBatteryNotifyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The watch is the ListenerServices service, found by class name among the services Modes
        // records as started.
        assertTrue(Modes.startedServices().contains(ListenerServices.class.getName()));
        // Peeking leaves the alarm in place; any scheduled alarm satisfies the check, and its time
        // is not examined.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void aMobileDataChangeReachesTheMonitorsListeners() {
        Host.setBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryMonitor.getInstance().addListener(new BatteryListener() {
            @Override
            public void onEstimateUpdated(BatteryState state) {
                estimates++;
            }
        });
        // Reset after the listener is added, so a callback fired during registration is not
        // counted and the total measures only the replayed change.
        estimates = 0;
        // Calls the observer's update by hand with null arguments, as if the setting had changed;
        // the service is fully set up so the observer has a live context.
        new MobileDataObserver(Robolectric.setupService(ListenerServices.class)).update(null, null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken, since earlier ones may come from creating the service.
        Intent change = sent.get(sent.size() - 1);
        assertEquals(BootReceiver.class.getName(), change.getComponent().getClassName());

        new BootReceiver().onReceive(app, change);
        // Exactly one: a second callback would mean the change reached the listeners twice.
        assertEquals(1, estimates);
    }

    @Test
    public void theMobileDataWatchClosesItsCursorWhenDestroyed() {
        // A one-element array lets the anonymous cursor record the close, since a captured local
        // must be effectively final.
        final boolean[] closed = {false};
        // Queries on the global settings URI get this fake cursor; column index 0 and empty
        // observer hooks let the service register against it without a real provider.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://settings/global"), new BaseCursor() {
            @Override public String[] getColumnNames() { return new String[] {"name", "value"}; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public void registerContentObserver(ContentObserver observer) { }
            @Override public void unregisterContentObserver(ContentObserver observer) { }
            @Override public void close() { closed[0] = true; }
        });

        // Create is followed directly by destroy, so the cursor must be closed even when the
        // service has done nothing else.
        Robolectric.buildService(ListenerServices.class).create().destroy();

        assertTrue(closed[0]);
    }
}
