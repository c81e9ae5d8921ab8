/*
 * Adapts a list of AppInfo entries for a ListView, each row showing an app's icon, name and a
 * checkbox bound to its selected flag. The list is held by reference, so a changed selected flag
 * shows on the next getView. bindRow is static and package-visible and takes a package name and
 * checked state rather than an AppInfo.
 */
package com.beldelin.dodo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldelin.dodo.model.AppInfo;
import com.easy.battery.saver.R;

import java.util.List;

/**
 * Rows of the whitelist screen: icon, name and whether the app is whitelisted. A tap on the row
 * flips it.
 */
public class AppListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AppInfo> apps;

    public AppListAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    public AppInfo getApp(int position) {
        return apps.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        AppInfo info = getApp(position);
        row = bindRow(context, row, parent, info.packageName, info.selected);
        // A clickable CheckBox would take the tap itself; with clicks off, the tap reaches the
        // list row instead.
        row.findViewById(R.id.item_check).setClickable(false);
        return row;
    }

    /**
     * Fills an app row (R.layout.app_list_item), inflating it when there is none to reuse.
     */
    static View bindRow(Context context, View row, ViewGroup parent, String packageName, boolean checked) {
        if (row == null) {
            // Inflated against parent with attachToRoot false, so the row gets the list's layout
            // params and the ListView adds it itself.
            row = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        }
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(BaseActivity.getAppIcon(context, packageName));
        ((TextView) row.findViewById(R.id.title)).setText(BaseActivity.getAppName(context, packageName));
        ((CheckBox) row.findViewById(R.id.item_check)).setChecked(checked);
        return row;
    }
}
