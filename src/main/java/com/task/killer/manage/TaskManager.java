/*
 * Holds the process-wide task-killing settings and runs a throttled one-tap kill. init creates the
 * single instance, which checks for root once by running shells and keeps the answer; getInstance
 * returns that instance, or null before init. The kill interval, chosen strategy and last kill
 * time live in the default SharedPreferences. oneKeyTerminate reads them to decide whether enough
 * time has passed, asks the strategy for the apps to end, hands them to TaskKiller, then records
 * the time and updates the battery estimator.
 */
package com.task.killer.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.calvetec.savior.estimate.BatteryTimeEstimater;
import com.task.killer.model.KillReport;
import com.task.killer.model.RunningApp;
import com.task.killer.strategy.AbstractStrategy;
import com.task.killer.strategy.StrategyFactory;

import java.util.List;

public class TaskManager

{
    private static final String KEY_LAST_KILL_TIME = "last_kill_time";
    private static final String KEY_TASK_KILL_INTERVAL = "task_kill_interval";
    private static final String KEY_TASK_KILL_STRATEGY = "task_kill_strategy";

    /**
     * 300,000 ms, five minutes, used when no interval has been saved.
     */
    private static final long VALUE_DEFAULT_KILL_INTERVAL = 5 * 60 * 1000;

    private Context mContext;

    /**
     * Set by the first init call; later init calls return it unchanged and their context is
     * ignored.
     */
    private static TaskManager sInstance;

    private boolean isPhoneRoot = false;

    private TaskManager(Context context)

    {
        mContext = context;

        // The root check starts shell processes and waits for them on the thread that calls init,
        // and its answer is kept for the life of the instance.
        isPhoneRoot = AndroidRuntime.isPhoneRoot();
    }

    public static TaskManager init(Context context)

    {
        if (sInstance == null)
        {
            sInstance = new TaskManager(context);
        }

        return sInstance;
    }

    public static TaskManager getInstance()
    {
        return sInstance;
    }

    public boolean isPhoneRoot()

    {
        return isPhoneRoot;
    }

    public void setKillInterval(long interval)
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        Editor editor = sp.edit();

        editor.putLong(KEY_TASK_KILL_INTERVAL, interval);

        // commit writes to storage before returning.
        editor.commit();
    }

    public long getKillInterval()
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        return sp
                .getLong(KEY_TASK_KILL_INTERVAL, VALUE_DEFAULT_KILL_INTERVAL);
    }

    public void setKillStrategy(int killStrategy)
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        Editor editor = sp.edit();

        editor.putInt(KEY_TASK_KILL_STRATEGY, killStrategy);

        editor.commit();
    }

    public int getKillStrategy()
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // The high level is the strategy passed to StrategyFactory when none has been saved.
        return sp.getInt(KEY_TASK_KILL_STRATEGY, AbstractStrategy.SECURITY_LEVEL_HIGH);
    }

    public void setLastKillTime(long lastKillTime)
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        Editor editor = sp.edit();

        editor.putLong(KEY_LAST_KILL_TIME, lastKillTime);
        editor.commit();
    }

    public long getLastKillTime()
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // A default of 0 makes the first run pass the interval check, since the elapsed time is
        // then the whole current epoch time.
        return sp.getLong(KEY_LAST_KILL_TIME, 0L);
    }

    public boolean allowToKillProcess()
    {
        long elapsedTime = System.currentTimeMillis() - getLastKillTime();
        // Strictly greater: with a last kill at 1,000,000 and the default 300,000 interval, a call
        // at 1,300,000 is refused and one at 1,300,001 allowed; a clock set backwards gives a
        // negative elapsed time and is refused.
        return (elapsedTime > getKillInterval());
    }

    public KillReport oneKeyTerminate()
    {
        Context context = mContext;
        KillReport killReport = new KillReport();
        // When throttled, the fresh empty KillReport is returned, and the estimator keeps the
        // count of the last real kill.
        if (this.allowToKillProcess())
        {
            int selectedStrategy = getKillStrategy();
            List<RunningApp> packages = StrategyFactory.getStrategy(
                    context, selectedStrategy).getRunningApps(true);
            killReport = TaskKiller.killRunningApps(context, packages);
            // The time is stored only after a kill has run, so the throttle counts from the end of
            // the previous kill.
            setLastKillTime(System.currentTimeMillis());
        
            // The saved value is cleared first and then set to the new process count.
            BatteryTimeEstimater.clearTaskKillerSaveTime(context);
            BatteryTimeEstimater.setTaskKillerSaveTime(context,
                    killReport.getKillProcessCount());
        }
        
        return killReport;
    }
}
