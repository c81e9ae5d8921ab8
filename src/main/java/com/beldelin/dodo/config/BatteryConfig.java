/*
 * Keeps two groups of notice settings in the private preferences file "dodo_battery_config". The
 * notice_* keys drive HighConsumePowerCommand and the remind_* keys drive LowBatteryNotifier, each
 * with an on switch, a dialog flag (type one) and a floating flag (type two). Each boolean setter
 * writes one key through put with apply, and each getter returns its default until something is
 * stored.
 */
package com.beldelin.dodo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldelin.common.AppContext;
import com.calvetec.savior.manager.AdvancedSetting;

/**
 * The consumption notice and low-battery reminder settings. The reminder's threshold is one value,
 * read as getRemindValue by its screen and as getLowBatteryThreshold by the boot check; it starts
 * at the program's default threshold.
 */
public class BatteryConfig {

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("dodo_battery_config", Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean isAutoStartEnabled() {
        return prefs().getBoolean("auto_start", true);
    }

    public static boolean isNoticeEnabled() {
        return prefs().getBoolean("notice_enabled", true);
    }

    public static void setNoticeEnabled(boolean enabled) {
        put("notice_enabled", enabled);
    }

    /**
     * Type 1 defaults on and type 2 off, so unless changed the high-consumption notice is a dialog
     * only.
     */
    public static boolean isType1Enabled() {
        return prefs().getBoolean("notice_type1", true);
    }

    public static void setType1Enabled(boolean enabled) {
        put("notice_type1", enabled);
    }

    public static boolean isType2Enabled() {
        return prefs().getBoolean("notice_type2", false);
    }

    public static void setType2Enabled(boolean enabled) {
        put("notice_type2", enabled);
    }

    /**
     * The remind_* defaults mirror the notice ones: reminder on, dialog on, floating notice off.
     */
    public static boolean isLowBatteryRemindOn() {
        return prefs().getBoolean("remind_on", true);
    }

    public static void setLowBatteryRemindOn(boolean on) {
        put("remind_on", on);
    }

    public static boolean isTypeOneEnabled() {
        return prefs().getBoolean("remind_type1", true);
    }

    public static void setTypeOne(boolean enabled) {
        put("remind_type1", enabled);
    }

    public static boolean isTypeTwoEnabled() {
        return prefs().getBoolean("remind_type2", false);
    }

    public static void setTypeTwo(boolean enabled) {
        put("remind_type2", enabled);
    }

    /**
     * Until setRemindValue runs this returns AdvancedSetting.DEFAULT_BATTERY_THRESHOLD;
     * DynamicReceiver fires the reminder when a level on battery falls to this value or below.
     */
    public static int getRemindValue() {
        return prefs().getInt("remind_value", AdvancedSetting.DEFAULT_BATTERY_THRESHOLD);
    }

    public static void setRemindValue(int value) {
        prefs().edit().putInt("remind_value", value).apply();
    }

    public static int getLowBatteryThreshold() {
        return getRemindValue();
    }
}
