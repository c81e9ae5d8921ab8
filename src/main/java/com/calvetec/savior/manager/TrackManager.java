/*
 * Writes timestamped debug log lines that name the current strategy. When LogHelper.isDebug() is
 * false, nothing is formatted or logged.
 */
package com.calvetec.savior.manager;

import android.content.Context;

import com.calvetec.savior.core.BaseIntent;
import com.google.utils.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackManager {
    
    private final Context mContext;
    
    private static TrackManager sInstance;
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd,HH:mm:ss");

    private TrackManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    public synchronized static TrackManager init(Context context) {
        if (sInstance == null) {
            sInstance = new TrackManager(context);
        }
        return sInstance;
    }

    public synchronized static TrackManager getInstance() {
        return sInstance;
    }
    
    private void recordAction(Strategy strategy, String action) {
        if (LogHelper.isDebug()) {
            String actionText = formatStrategyAction(strategy, action);
            LogHelper.d(BaseIntent.TAG, actionText);
        }
    }

    /**
     * Needs StrategyManager.init to have run, because the current strategy comes from its stored
     * preference.
     */
    public void recordAction(String action) {
        if (LogHelper.isDebug()) {
            StrategyManager strategyManager = StrategyManager.getInstance();
            int strategy = strategyManager.getStrategy();
            recordAction(Strategy.valueOf(strategy), action);
        }
    }
    
    /**
     * Produces "<yyyy-MM-dd,HH:mm:ss> - [<strategy name>]<action>" followed by a newline.
     * getStrategyName is passed to getString, so it is a string resource id.
     */
    private String formatStrategyAction(Strategy strategy, String action) {

        return mSimpleDateFormat.format(new Date()) + " - " + "["
                + mContext.getString(strategy.getStrategyName()) + "]"
                + new StringBuilder().append(action).append("\n").toString();
    }
}
