/*
 * Builds the whitelist screen's app list on a background thread and installs it on the main
 * thread. doInBackground reads the installed packages and the whitelist and returns AppInfo
 * entries. onPostExecute stores them in the activity, sets the adapter and swaps the loading view
 * for the info view.
 */
package com.beldelin.dodo.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.beldelin.dodo.core.WhiteListManager;
import com.beldelin.dodo.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed user apps (not this one) for the whitelist screen, the whitelisted ones
 * selected, and shows them in its list.
 */
public class AppLoadTask extends AsyncTask<Void, Void, List<AppInfo>> {

    private final WhiteListActivity activity;

    public AppLoadTask(WhiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        PackageManager pm = activity.getPackageManager();
        Set<String> whiteList = WhiteListManager.getInstance().getWhiteList();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // A zero FLAG_SYSTEM bit keeps only non-system apps, and the app's own package is
            // skipped.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !app.packageName.equals(activity.getPackageName())) {
                AppInfo info = new AppInfo();
                info.packageName = app.packageName;
                // selected starts true for whitelisted packages, so their rows open already
                // checked.
                info.selected = whiteList.contains(app.packageName);
                apps.add(info);
            }
        }
        return apps;
    }

    @Override
    protected void onPostExecute(List<AppInfo> apps) {
        activity.mApps = apps;
        activity.mListView.setAdapter(new AppListAdapter(activity, apps));
        activity.mLoadingView.setVisibility(View.GONE);
        activity.mInfoView.setVisibility(View.VISIBLE);
    }
}
