/*
 * Lists phone activities with how long the remaining battery would last for each one. The activity
 * registers with the battery monitor on resume and unregisters on pause. Each update calls
 * refreshList, which turns the battery level into a minute estimate, scales a fixed per-activity
 * table by it in buildListData, and binds the rows through a SimpleAdapter. Until the first update
 * arrives the list has no adapter and stays empty. The title bar's left button closes the screen
 * with a scale-down animation.
 */
package com.beldelin.dodo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easy.battery.saver.R;
import com.beldelin.dodo.model.BatteryState;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.util.StatsTracker;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatteryAvailableActivity extends BaseActivity implements
        BatteryListener, TitleButtonListener {

    private ListView listView;

    /**
     * The three tables are parallel and must keep the same length and order, since one index picks
     * the icon, the label and the table value. Each value is multiplied by totalMinutes / 1500 and
     * formatted as minutes. For 750 minutes the factor is 0.5, so the first entry gives 253.5,
     * shown as "4h 13m".
     */
    private List<Map<String, Object>> buildListData(float totalMinutes) {
        int[] iconArray = {
                R.drawable.call_2g,
                R.drawable.call_3g,
                R.drawable.internet_3g,
                R.drawable.wifi_internet,
                R.drawable.play_movie,
                R.drawable.play_music,
                R.drawable.bluetooth,
                R.drawable.gps,
                R.drawable.game_3d,
                R.drawable.game_2d,
                R.drawable.reading,
                R.drawable.internet_movie,
                R.drawable.take_photos,
                R.drawable.voice,
                R.drawable.record_video
        };
        int[] descIdArray = {
                R.string.call_2g,
                R.string.call_3g,
                R.string.internet_3g,
                R.string.wifi,
                R.string.movies,
                R.string.music,
                R.string.bluetooth,
                R.string.gps,
                R.string.game_3d,
                R.string.game_2d,
                R.string.reading,
                R.string.online_video,
                R.string.take_photos,
                R.string.voice_memos,
                R.string.record_video
        };
        float[] hoursArray = {
                507.0f,
                443.7f,
                344.6f,
                474.8f,
                464.8f,
                916.9f,
                739.4f,
                197.9f,
                242.4f,
                296.2f,
                739.4f,
                359.2f,
                270.1f,
                633.9f,
                252.1f
        };
        float scaledFactor = totalMinutes / 1500.0f;
        String[] resultArray = new String[descIdArray.length];
        for (int i = 0; i < resultArray.length; i++) {
            // resultArray is sized from descIdArray but indexes hoursArray, so all tables need at
            // least that many entries.
            resultArray[i] = formatMinutes(hoursArray[i] * scaledFactor);
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(iconArray.length);
        for (int i = 0; i < iconArray.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>(3);
            // These keys must match the from-array in refreshList, which maps them to each row's
            // icon, title and result views.
            map.put("icon", iconArray[i]);
            map.put("title", getString(descIdArray[i]));
            map.put("result", resultArray[i]);
            items.add(map);
        }
        return items;
    }

    private void refreshList(int percent, boolean isCharging) {
        // buildListData and formatMinutes treat the returned value as minutes.
        float minutesLeft = BatteryEstimator.estimate(percent, isCharging);
        List<Map<String, Object>> items = buildListData(minutesLeft);
        SimpleAdapter adapter = new SimpleAdapter(this, items,
                R.layout.battery_info_item,
                new String[] {"icon", "title", "result"},
                new int[] {R.id.icon, R.id.title, R.id.result});
        listView.setAdapter(adapter);
    }

    /**
     * Splits the value into whole hours and leftover whole minutes, both truncated. 95.5 gives "1h
     * 35m". 120 gives "2h " with a trailing space and no minutes. Anything under one minute gives
     * "0m", so the text is never empty.
     */
    private String formatMinutes(float minutes) {
        int hours = (int) (minutes / 60.0f);
        int mins = (int) (minutes % 60.0f);
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("h ");
        }
        if (mins > 0 || hours <= 0) {
            sb.append(mins).append("m");
        }
        return sb.toString();
    }

    @Override
    public void onEstimateUpdated(BatteryState state) {
        // The charging flag here is always false, whatever the state holds.
        refreshList(state.level, false);
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available);
        listView = (ListView) findViewById(R.id.available_list);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(R.string.battery_available_title);
        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitleButtonClickListener(this);
        StatsTracker.track(true, "button_estimate");
    }

    @Override
    public void onLeftButtonClick(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so this activity listens only between resume and
        // pause.
        BatteryMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BatteryMonitor.getInstance().addListener(this);
    }

    @Override
    public void onRightButtonClick(View view) {
    }
}
