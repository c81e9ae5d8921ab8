/*
 * Warms up the battery monitor and the estimater's capacity values on a background thread and
 * discards the results. It then calls the listener on the main thread, if one has been set by
 * then.
 */
package com.beldelin.dodo.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.beldelin.dodo.core.BatteryMonitor;
import com.calvetec.savior.estimate.BatteryTimeEstimater;

/**
 * Loads, off the main thread, what the first screens show: the battery state and the
 * estimater's capacity figures. Then it tells its listener, if one is still set.
 */
public class PreloadTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private PreloadListener listener;

    public PreloadTask(Context context) {
        this.context = context;
    }

    public void setListener(PreloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The return values are ignored: these calls are made only for their side effects, such as
        // creating the singleton.
        BatteryMonitor.getInstance();
        BatteryTimeEstimater.getCapacity(context);
        BatteryTimeEstimater.getAvailable(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onLoaded();
        }
    }
}
