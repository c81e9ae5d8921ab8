/*
 * Persists one boolean, whether the new-plugin mark is shown, in a private SharedPreferences file.
 * Reads fall back to false when the key was never written, and both public methods return false
 * for a null context without touching storage.
 */
package com.calvetec.savior.easy.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public class EasyPluginConfig {
    private static final String PREF_FILE_NAME = "easy_plugin_config";

    private static final String KEY_IS_SHOW_NEWMARK = "is_show_newmark";

    /**
     * Default for whether the new-plugin mark is shown.
     */
    private static final boolean DEFAULT_IS_SHOW_NEWMARK = false;

    /**
     * Returns null for a null context; the public methods check the context first, so they never
     * use that null.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context == null ? null :
                context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isShowNewMark(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(KEY_IS_SHOW_NEWMARK, DEFAULT_IS_SHOW_NEWMARK);
    }

    public static boolean SetShowNewMark(Context context, boolean isShow) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = getPreferences(context);
        // commit writes synchronously and returns whether the write succeeded, so false can mean
        // either a failed write or a null context.
        return preferences.edit().putBoolean(KEY_IS_SHOW_NEWMARK, isShow).commit();
    }
}
