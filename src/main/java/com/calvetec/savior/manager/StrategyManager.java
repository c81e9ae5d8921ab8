/*
 * Records which power strategy is active in the default SharedPreferences and switches between
 * strategies. A switch loads the chosen strategy's parameters, refreshes the notification
 * schedule, stops the other services and starts the one mapped to that strategy. init must run
 * before getInstance, which returns null until then.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvetec.savior.service.AdvancedService;
import com.calvetec.savior.service.AggressiveService;
import com.calvetec.savior.service.BalancedService;
import com.calvetec.savior.service.ExtremeService;
import com.calvetec.savior.service.NormalService;
import com.google.utils.LogHelper;

public class StrategyManager {
    
    private final Context mContext;
    
    private static StrategyManager sInstance;

    /**
     * The field is static but is assigned in the constructor, so it is set only once init has run.
     */
    private static SharedPreferences mPreferences;

    private final String KEY_CURRENT_STRATEGY = "current_strategy";

    private StrategyManager(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance.
     */
    public synchronized static StrategyManager init(Context context) {
        if (sInstance == null) {
            sInstance = new StrategyManager(context);
        }
        return sInstance;
    }

    public synchronized static StrategyManager getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public int getStrategy() {
        // Falls back to NORMAL when nothing has been stored yet.
        return  mPreferences.getInt(KEY_CURRENT_STRATEGY, Strategy.NORMAL.getValue());
    }
    
    public void setStrategy(int strategy) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_CURRENT_STRATEGY, strategy);
        // commit writes synchronously before returning.
        editor.commit();
    }
    
    /**
     * Stops four services; NormalService is not among them.
     */
    public void stopAllService() {
        AggressiveService.stopService(mContext);
        BalancedService.stopService(mContext);
        ExtremeService.stopService(mContext);
        AdvancedService.stopService(mContext);
        
        LogHelper.d("Manual", "charging stop all service");
    }
    
    /**
     * Restarts the strategy that was last stored, with forceStart set to true.
     */
    public void recoverStrategy() {
        int stragety = getStrategy();
        executeStragety(stragety, true);
        LogHelper.d("Manual", "recover stragety");
    }
    
    /**
     * Each branch stops the four other services before starting its own. Mapping:
     * ADVANCED→AdvancedService, INTELLIGENT→AggressiveService, GENERAL→BalancedService,
     * SUPER→ExtremeService, NORMAL→NormalService. Only the NORMAL branch loads no parameters.
     * forceStart is passed to startService.
     */
    public void executeStragety(int stragety, boolean forceStart) {
        Context context = mContext;
        ScheduleManager scheduleManager = ScheduleManager.getInstance();
        
        if (stragety == Strategy.ADVANCED.getValue()) {
            Strategy.ADVANCED.loadStrategy(context);

            scheduleManager.refreshNotificationSchedule(null);

            NormalService.stopService(mContext);
            AggressiveService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.stopService(mContext);

            AdvancedService.startService(mContext, forceStart);

        } else if (stragety == Strategy.INTELLIGENT.getValue()) {

            Strategy.INTELLIGENT.loadStrategy(context);

            scheduleManager.refreshNotificationSchedule(null);

            NormalService.stopService(mContext);
            AdvancedService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.stopService(mContext);

            AggressiveService.startService(mContext, forceStart);

        } else if (stragety == Strategy.GENERAL.getValue()) {

            Strategy.GENERAL.loadStrategy(context);

            scheduleManager.refreshNotificationSchedule(null);

            NormalService.stopService(mContext);
            AdvancedService.stopService(mContext);
            AggressiveService.stopService(mContext);
            ExtremeService.stopService(mContext);

            BalancedService.startService(mContext, forceStart);

        } else if (stragety == Strategy.SUPER.getValue()) {

            Strategy.SUPER.loadStrategy(context);

            scheduleManager.refreshNotificationSchedule(null);

            NormalService.stopService(mContext);
            AdvancedService.stopService(mContext);
            AggressiveService.stopService(mContext);
            BalancedService.stopService(mContext);

            ExtremeService.startService(mContext, forceStart);
        } else if (stragety == Strategy.NORMAL.getValue()) {

            scheduleManager.refreshNotificationSchedule(null);

            AdvancedService.stopService(mContext);
            AggressiveService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.stopService(mContext);

            NormalService.startService(mContext, forceStart);
        }
        
        // Stored after the switch, including a value that matched no branch and changed no
        // service.
        setStrategy(stragety);
    }
    
}
