/*
 * Passes a snapshot of the activity's listed apps to the shared scanner's kill. It then rescans in
 * the background and puts the new list into the cache on the main thread.
 */
package com.beldelin.dodo.ui;

import android.os.AsyncTask;

import com.beldelin.dodo.model.RunningAppsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The optimizer's clean-up: ends the checked apps, then lists the running ones again.
 */
public class ScanRunningAppsTask extends AsyncTask<Void, Void, List<RunningAppsManager>> {

    private final OptimizeAppActivity activity;
    private final List<RunningAppsManager> apps;

    public ScanRunningAppsTask(OptimizeAppActivity activity) {
        this.activity = activity;
        // The copy is made on the calling thread, so later changes to the cached list do not reach
        // the background kill.
        apps = new ArrayList<RunningAppsManager>(activity.runningAppsCache.getApps());
    }

    @Override
    protected List<RunningAppsManager> doInBackground(Void... params) {
        OptimizeActivity.scanner.kill(apps);
        return OptimizeActivity.scanner.scan();
    }

    @Override
    protected void onPostExecute(List<RunningAppsManager> scan) {
        activity.runningAppsCache.setApps(scan);
    }
}
