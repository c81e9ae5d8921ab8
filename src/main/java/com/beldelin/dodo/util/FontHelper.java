/*
 * Writes battery notices into a TextView. The level comes from the BatteryMonitor singleton and
 * the remaining time from BatteryEstimator. The high-consumption and low-battery notices share one
 * fill step that formats level, hours and minutes into a message resource, while the
 * charge-finished and eye-protection notices are fixed strings.
 */
package com.beldelin.dodo.util;

import android.content.Context;
import android.widget.TextView;

import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.easy.battery.saver.R;

/**
 * Fills the notices' message views with the battery level and how long the charge lasts.
 */
public class FontHelper {

    /**
     * Starts following the battery, which the notices read.
     */
    public static void load(Context context) {
        // Only fetches the singleton; getting it is what brings the monitor into being before any
        // notice reads from it.
        BatteryMonitor.getInstance();
    }

    public static void showChargeFinishNotice(TextView view, Context context) {
        view.setText(R.string.charge_finish_notice);
    }

    public static void showHighConsumeNotice(TextView view, Context context) {
        fillHighConsumeMessage(view, context);
    }

    public static void showLowBatteryNotice(TextView view, Context context) {
        fillLowBatteryMessage(view, context);
    }

    public static void showProtectEyeNotice(TextView view, Context context) {
        view.setText(R.string.protect_eye_notice);
    }

    public static void fillHighConsumeMessage(TextView view, Context context) {
        fill(view, context, R.string.high_consume_message);
    }

    public static void fillLowBatteryMessage(TextView view, Context context) {
        fill(view, context, R.string.low_battery_message);
    }

    private static void fill(TextView view, Context context, int messageId) {
        int level = BatteryMonitor.getInstance().getBatteryPercent();
        // The estimate is truncated to whole minutes before it is split into hours and minutes.
        int minutes = (int) BatteryEstimator.estimate(level, false);
        // The message takes three arguments in this order: level, hours and minutes. For example,
        // 135 minutes gives 2 hours and 15 minutes.
        view.setText(context.getString(messageId, level, minutes / 60, minutes % 60));
    }
}
