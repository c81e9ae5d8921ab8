package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldelin.dodo.core.BatteryMonitor;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatteryAvailableActivityTest {

    @Test
    public void listsTimePerUseAndFollowsTheBattery() {
        level(80);
        BatteryAvailableActivity activity = Robolectric.setupActivity(BatteryAvailableActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.available_list);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.call_2g), row(list.getAdapter(), 0).get("title"));
        assertEquals(activity.getString(R.string.internet_3g), row(list.getAdapter(), 2).get("title"));
        Object full = row(list.getAdapter(), 0).get("result");

        level(20);

        assertNotEquals(full, row(list.getAdapter(), 0).get("result"));
    }

    private static void level(int level) {
        BatteryMonitor.getInstance().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                        .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListAdapter adapter, int position) {
        return (Map<String, Object>) adapter.getItem(position);
    }
}
