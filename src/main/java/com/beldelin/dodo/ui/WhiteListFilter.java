/*
 * Accepts an app exactly when its selected flag is true, whatever else the AppInfo holds.
 */
package com.beldelin.dodo.ui;

import android.content.Context;

import com.beldelin.dodo.model.AppInfo;

/**
 * Picks the apps the whitelist screen saves: the selected ones.
 */
public class WhiteListFilter {

    public WhiteListFilter(Context context) {
    }

    public boolean accept(AppInfo info) {
        return info.selected;
    }
}
