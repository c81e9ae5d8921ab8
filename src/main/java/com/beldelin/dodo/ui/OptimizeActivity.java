/*
 * Shows no screen of its own. It scans the running apps in a background task and stores the result
 * in the scanner's cache. It then publishes the scanner in the static field that
 * OptimizeAppActivity reads, opens that activity and finishes.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.beldelin.dodo.model.RunningAppsManager;
import com.beldelin.dodo.optimize.RunningAppsScanner;

import java.util.List;

/**
 * The notices' Optimize: scans the running apps, then opens their list (OptimizeAppActivity).
 */
public class OptimizeActivity extends Activity {

    /**
     * The last scan, which OptimizeAppActivity shows and cleans.
     */
    static RunningAppsScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RunningAppsScanner newScanner = new RunningAppsScanner(getApplicationContext());
        new AsyncTask<Void, Void, List<RunningAppsManager>>() {
            @Override
            protected List<RunningAppsManager> doInBackground(Void... params) {
                return newScanner.scan();
            }

            @Override
            protected void onPostExecute(List<RunningAppsManager> apps) {
                // The cache is filled and the static field set before startActivity, so the next
                // screen finds the list ready when it starts.
                newScanner.getRunningAppsCache().setApps(apps);
                scanner = newScanner;
                startActivity(new Intent(OptimizeActivity.this, OptimizeAppActivity.class));
                finish();
            }
        }.execute();
    }
}
