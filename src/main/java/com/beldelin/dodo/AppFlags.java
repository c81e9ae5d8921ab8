/*
 * Process-wide static flags, shared without locking: DynamicReceiver sets floatEnabled on screen
 * on and off, and the notifiers check the showing flags before opening a dialog.
 */
package com.beldelin.dodo;

import com.calvetec.savior.model.SettingValues;

/**
 * Which notice dialog is on screen now, whether the screen is on to show a floating notice, and
 * the mode editor's pending settings and mode type.
 */
public class AppFlags {

    public static boolean floatEnabled = true;

    public static SettingValues pendingSettings;

    public static int currentModeType;

    public static boolean highConsumeShowing;

    public static boolean lowBatteryShowing;
}
