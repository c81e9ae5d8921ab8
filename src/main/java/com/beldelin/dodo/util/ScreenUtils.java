/*
 * Looks up the status bar height through the framework's "status_bar_height" dimension, and
 * collapses the notification shade through the "statusbar" system service by reflection.
 */
package com.beldelin.dodo.util;

import android.content.Context;

/**
 * Status bar helpers.
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and then the height is
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Closes the notification shade through the status bar service (needs EXPAND_STATUS_BAR); a
     * system that refuses leaves it open.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            // Reflection is used because collapsePanels is not a public API. A missing method, a
            // refused permission or a null service all end in the catch below.
            statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
