/*
 * Opens BatteryAvailableActivity at 80% battery and checks its list of usage times. It then lowers
 * the battery to 20% and checks that the first row's time changed without the screen being
 * reopened, so the list must follow battery updates on its own.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.BatteryManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatteryAvailableActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void listsTimePerUseAndFollowsTheBattery() {
        Host.setBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryAvailableActivity activity = Robolectric.setupActivity(BatteryAvailableActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.available_list);
        // Fifteen rows, each a map with title and result keys, read through row().
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.call_2g), row(list.getAdapter(), 0).get("title"));
        assertEquals(activity.getString(R.string.internet_3g), row(list.getAdapter(), 2).get("title"));
        Object full = row(list.getAdapter(), 0).get("result");

        Host.setBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);

        // Only inequality is checked, not the new figure.
        assertNotEquals(full, row(list.getAdapter(), 0).get("result"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListAdapter adapter, int position) {
        // The adapter returns Object, so the cast is unchecked; every item is treated as a map
        // with string keys.
        return (Map<String, Object>) adapter.getItem(position);
    }
}
