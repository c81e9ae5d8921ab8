/*
 * Keeps simple settings in the private preferences file "dodo_settings", and each getter returns a
 * fixed default until something is stored. The mode calls do not touch that file: they go straight
 * to StrategyManager, so the mode id, the mode type and the power mode are one value. Writes use
 * apply, which changes the in-memory value at once and writes to disk later.
 */
package com.beldelin.dodo;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldelin.common.AppContext;
import com.calvetec.savior.manager.StrategyManager;

/**
 * The other version's stored settings: the feedback drafts, the notice dialogs' "keep reminding"
 * choices, the upgrade flag and whether the saver is active. The current mode (id and type alike,
 * a program Strategy's value) is the program's current strategy.
 */
public class AppSettings {

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("dodo_settings", Context.MODE_PRIVATE);
    }

    public static void setUpgradeFlag(int flag) {
        prefs().edit().putInt("upgrade_flag", flag).apply();
    }

    public static String getSuggestionDraft() {
        return prefs().getString("suggestion_draft", "");
    }

    public static void setSuggestionDraft(String draft) {
        prefs().edit().putString("suggestion_draft", draft).apply();
    }

    public static String getEmailDraft() {
        return prefs().getString("email_draft", "");
    }

    public static void setEmailDraft(String draft) {
        prefs().edit().putString("email_draft", draft).apply();
    }

    /**
     * Both reminder choices default to true, so reminders keep coming until the user turns them
     * off; the notifiers also require BatteryConfig's dialog flag before they open a dialog.
     */
    public static boolean isHighConsumeNotify() {
        return prefs().getBoolean("high_consume_notify", true);
    }

    public static void setHighConsumeNotify(boolean notify) {
        prefs().edit().putBoolean("high_consume_notify", notify).apply();
    }

    public static void setActive(boolean active) {
        prefs().edit().putBoolean("active", active).apply();
    }

    /**
     * Defaults to false: the saver counts as inactive until setActive(true) or enable has run.
     */
    public static boolean isEnabled() {
        return prefs().getBoolean("active", false);
    }

    public static void enable() {
        setActive(true);
    }

    /**
     * Not stored in this class's preferences: it reads StrategyManager's current strategy, so
     * getPowerMode and setCurrentModeType work on this same value.
     */
    public static int getCurrentModeId() {
        return StrategyManager.getInstance().getStrategy();
    }

    public static void setCurrentModeId(int id) {
        StrategyManager.getInstance().setStrategy(id);
    }

    public static void setLastModeId(int id) {
        prefs().edit().putInt("last_mode_id", id).apply();
    }

    /**
     * Sets the same strategy as setCurrentModeId; a type of 2, for example, becomes strategy 2.
     */
    public static void setCurrentModeType(int type) {
        setCurrentModeId(type);
    }

    public static int getPowerMode() {
        return getCurrentModeId();
    }

    public static boolean isLowBatteryNotify() {
        return prefs().getBoolean("low_battery_notify", true);
    }

    public static void setLowBatteryNotify(boolean notify) {
        prefs().edit().putBoolean("low_battery_notify", notify).apply();
    }
}
