/*
 * Adapts the activity's running-apps cache to a list, reading the cache on every call so the rows
 * follow each setApps. Rows are built by AppListAdapter.bindRow. Each check box writes back into
 * its app's checked flag and asks the activity to refresh its clean button.
 */
package com.beldelin.dodo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.beldelin.dodo.model.RunningAppsManager;
import com.easy.battery.saver.R;

/**
 * Rows of the optimizer's list: icon, name and a check box that keeps the app in the clean-up.
 */
public class RunningAppsAdapter extends BaseAdapter {

    private final OptimizeAppActivity activity;

    public RunningAppsAdapter(OptimizeAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.runningAppsCache.getApps().size();
    }

    @Override
    public Object getItem(int position) {
        return activity.runningAppsCache.getApps().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row slot rather than an app.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // app is final and captured by this row's handler; a recycled view gets a new handler on
        // rebind, so a tap always updates the app it currently shows.
        final RunningAppsManager app = (RunningAppsManager) getItem(position);
        row = AppListAdapter.bindRow(activity, row, parent, app.packageName, app.checked);
        row.findViewById(R.id.item_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.checked = ((CheckBox) view).isChecked();
                activity.refreshCleanButton();
            }
        });
        return row;
    }
}
