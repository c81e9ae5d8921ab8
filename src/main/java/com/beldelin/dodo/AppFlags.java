package com.beldelin.dodo;

/**
 * Which notice dialog is on screen now.
 */
public class AppFlags {

    public static boolean highConsumeShowing;

    public static boolean lowBatteryShowing;
}
