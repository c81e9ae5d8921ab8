/*
 * Runs the battery refresh service under the normal strategy, adding only a start log entry; the
 * static helpers start it with a force-start extra and stop it.
 */
package com.calvetec.savior.service;

import android.content.Context;
import android.content.Intent;

import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BatteryRefreshService;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.TrackManager;

public class NormalService extends BatteryRefreshService {
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The base class handles the start first, then the strategy name is logged.
        TrackManager.getInstance().recordAction("Start [" + getString(Strategy.NORMAL.getStrategyName()) + " ]!");
    }

    public static void startService(Context context ,boolean forceStart) {
        Intent intent = new Intent(context, NormalService.class);
        intent.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, NormalService.class);
        context.stopService(intent);
    }
}
