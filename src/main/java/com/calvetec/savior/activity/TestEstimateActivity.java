/*
 * Prints battery estimates from BatteryTimeEstimater into a full-screen text view. A receiver for
 * ACTION_BATTERY_CHANGED is registered in onCreate and unregistered in onDestroy. Each broadcast
 * is parsed into BatteryInfo, and the text is rebuilt with the capacity, the charge time when
 * charging or full, and the total remaining time. Because that broadcast is sticky, the current
 * state arrives right after registering, so the text fills without waiting for a change.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetec.savior.estimate.BatteryTimeEstimater;

public class TestEstimateActivity extends Activity {
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(this);
        mTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(mTextView);
        register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    /**
     * Holder for the extras of one battery broadcast; handleBatteryInfoChange reads only status,
     * level and plugged.
     */
    private static class BatteryInfo {
        /**
         * Battery health.
         */
        public int health;

        /**
         * Current battery level, relative to scale.
         */
        public int level;

        /**
         * Scale factor for battery level.
         */
        public int scale;

        /**
         * Type of the plug power source.
         */
        public int plugged;

        /**
         * Battery presence.
         */
        public boolean present;

        /**
         * Battery status.
         */
        public int status;

        /**
         * Battery technology.
         */
        public String technology;

        /**
         * Current battery voltage (mV).
         */
        public int voltage;

        /**
         * Current battery temperature (tenths of &#176;C).
         */
        public int temperature;

        /**
         * Missing extras fall back to defaults: level 0, scale 100, voltage 4000 mV and
         * temperature 320, i.e. 32.0 °C; technology stays null when absent.
         */
        public static BatteryInfo fromIntent(Intent intent) {
            BatteryInfo result = new BatteryInfo();
            result.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN);
            result.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            result.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            result.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            result.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            result.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            result.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            result.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
            result.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 320);

            return result;
        }
    }

    private void handleBatteryInfoChange(BatteryInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("capacity: ")
          .append(BatteryTimeEstimater.getCapacity(this)).append("\n");

        // Charging shows the estimate, full shows a fixed message, and any other status adds no
        // charge line.
        if (info.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            // Level is passed raw, not divided by scale; the minutes then split into hours and
            // minutes, so 135 gives 2 and 15.
            int minutes = BatteryTimeEstimater.getChargeRemainingTime(this, info.level, info.plugged);
            String time = String.format("%d小时%d分", minutes/60, minutes%60);
            sb.append("charge time: ").append(time).append("\n");
        } else if (info.status == BatteryManager.BATTERY_STATUS_FULL) {
            sb.append("charge time: ").append("电池已充满").append("\n");
        }
        // The remaining time is shown for every status, charging included.
        float minutes = BatteryTimeEstimater.getTotalRemainingTime(this, info.level, false);
        // The cast binds to minutes before the division, dropping the fraction first: 150.7 gives
        // 2 hours 30 minutes.
        int hour = (int)minutes / 60;
        int mins = (int)minutes % 60;
        sb.append("剩余:").append(hour).append("小时").append(mins).append("分钟").append("\n");
        mTextView.setText(sb.toString());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only battery broadcasts are handled; a null intent or any other action is ignored.
            if (intent != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    BatteryInfo info = BatteryInfo.fromIntent(intent);
                    handleBatteryInfoChange(info);
                }
            }

        }
    };

    void register() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // Registered on the activity's context, so it must be unregistered before the activity
        // goes away, which onDestroy does.
        registerReceiver(receiver, filter);
    }

    void unregister() {
        unregisterReceiver(receiver);
    }

}
