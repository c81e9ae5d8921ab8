/*
 * Keeps the whitelist as one string set under "packages" in the private preferences file
 * "dodo_white_list".
 */
package com.beldelin.dodo.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldelin.base.AppContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's whitelist: packages the optimizer never lists or ends.
 */
public class WhiteListManager {

    private static final WhiteListManager sInstance = new WhiteListManager();

    public static WhiteListManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("dodo_white_list", Context.MODE_PRIVATE);
    }

    public Set<String> getWhiteList() {
        // Returns an empty set when nothing has been saved yet.
        return prefs().getStringSet("packages", new HashSet<String>());
    }

    public void saveWhiteList(List<String> packages) {
        // Copies the list into a new set, so duplicate packages collapse and order is lost; an
        // empty list stores an empty whitelist.
        prefs().edit().putStringSet("packages", new HashSet<String>(packages)).apply();
    }
}
