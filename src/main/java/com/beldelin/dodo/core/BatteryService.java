/*
 * Started service that runs commands named by the "action" extra of its start intents. While it
 * runs, it also keeps a receiver for battery and screen broadcasts and an observer on the
 * brightness settings. Each onStartCommand builds a command from the "action" and "value" extras,
 * runs it, then registers the receiver if it is not yet registered. The live instance and the
 * receiver sit in static fields shared across calls and instances. On destroy it unregisters both
 * and issues a new start request, and START_STICKY asks the system to re-create it after it is
 * killed.
 */
package com.beldelin.dodo.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.push.PushCommand;
import com.beldelin.dodo.save.NightEndCommand;
import com.beldelin.dodo.save.NightStartCommand;
import com.beldelin.dodo.save.ScheduleTaskStartCommand;
import com.beldelin.logging.Logger;

public class BatteryService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; startOnBoot reads null as "no instance is
     * running".
     */
    private static BatteryService currentService;

    /**
     * Static so the registration outlives a single service instance; non-null means the receiver
     * is registered on the application context.
     */
    private static DynamicReceiver dynamicReceiver = null;

    /**
     * The Handler binds to the looper of the thread constructing the service, which for a service
     * is the main thread, so onChange is delivered there.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            NotificationUpdater.getInstance().update();
        }
    };

    // Maps the action passed with the start intent to the command that handles it.
    private Command createCommand(String action, String extra) {
        // Exact, case-sensitive matches; a null or unknown action falls through to EmptyCommand.
        // "push" and "push_2" both build a PushCommand, the second with the extra true flag;
        // BootReceiver sends "push_2".
        if ("fulltime_record_action".equals(action)) {
            return new FullTimeRecordCommand(action, extra);
        } else if ("kill_app".equals(action)) {
            return new KillAppCommand(this, action, extra);
        } else if ("schedule_task_start".equals(action)) {
            return new ScheduleTaskStartCommand(action, extra);
        } else if ("schedule_task_end".equals(action)) {
            return new com.beldelin.dodo.save.ScheduleTaskEndCommand(action, extra);
        } else if ("night_start".equals(action)) {
            return new NightStartCommand(action, extra);
        } else if ("night_end".equals(action)) {
            return new NightEndCommand(action, extra);
        } else if ("push".equals(action)) {
            return new PushCommand(action, extra);
        } else if ("push_2".equals(action)) {
            return new PushCommand(action, extra, true);
        } else if ("recall".equals(action)) {
            return new com.beldelin.dodo.recall.RecallCommand(action, extra);
        } else if ("partytrack".equals(action)) {
            return new com.beldelin.dodo.tracking.PartyTrackCommand(action, extra);
        } else if ("silenceNotice".equals(action)) {
            return new com.beldelin.dodo.alert.SilenceNoticeCommand(action, extra);
        } else if ("HighConsumePowerCommandMgr".equals(action)) {
            return new com.beldelin.dodo.alert.HighConsumePowerCommand(action, extra);
        } else if ("LowBatteryCommandMgr".equals(action)) {
            return new com.beldelin.dodo.alert.LowBatteryCommand(action, extra);
        } else if ("ProtectEyeCommand".equals(action)) {
            return new com.beldelin.dodo.alert.ProtectEyeCommand(action, extra);
        } else if ("ChargeFinishCommand".equals(action)) {
            return new com.beldelin.dodo.alert.ChargeFinishCommand(action, extra);
        } else {
            return EmptyCommand.INSTANCE;
        }
    }


    public static void start(Context context) {
        context.startService(new Intent(context, BatteryService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, BatteryService.class));
    }

    /**
     * Starts only when no instance is live, so repeated boot or connectivity broadcasts do not
     * re-request a running service; a debug-log entry is written only when a start is requested.
     */
    public static void startOnBoot(Context context) {
        if (currentService == null) {
            start(context);
            DebugLog.write(AppContext.get(), "[BatteryService-----] 开机启动软件", DebugLog.TYPE_BOOT);
        }
    }

    /**
     * Registered on the application context rather than the service, and guarded by the null check
     * so repeated onStartCommand calls register only once.
     */
    private static void registerDynamicReceiver(Context context) {
        if (dynamicReceiver == null) {
            dynamicReceiver = new DynamicReceiver();
            IntentFilter filter = new IntentFilter();
            // Battery-changed and screen on/off broadcasts are only delivered to receivers
            // registered at runtime, which is why this receiver is not declared statically.
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.getApplicationContext().registerReceiver(dynamicReceiver, filter);
            Logger.log("BatteryService", "register DynamicReceiver");
        }
    }

    private static void unregisterDynamicReceiver(Context context) {
        if (dynamicReceiver != null) {
            // Must use the same application context the receiver was registered with; nulling the
            // field lets the next onStartCommand register again.
            context.getApplicationContext().unregisterReceiver(dynamicReceiver);
            dynamicReceiver = null;
            NotificationUpdater.getInstance().stop();
            Logger.log("BatteryService", "unregister DynamicReceiver");
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentService = this;
        Logger.log("BatteryService", "----------------onCreate()-------------");
        DebugLog.write(AppContext.get(), "[BatteryServie] onCreate", DebugLog.TYPE_SERVICE);

        UpdateTask updateTask = new UpdateTask(this);
        updateTask.execute();

        // Brightness mode and level changes both go to the same observer, which refreshes the
        // notification; true also reports changes to descendant URIs.
        BatteryService.currentService.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, settingsObserver);
        BatteryService.currentService.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, settingsObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("BatteryService", "----------------onDestroy()-------------");
        unregisterDynamicReceiver(this);
        getContentResolver().unregisterContentObserver(settingsObserver);
        // Cleared before startOnBoot so its null check passes and a new start request is issued.
        currentService = null;

        // A stop is therefore followed by a fresh start request; BootReceiver kills the process
        // right after stopping when auto-start is off.
        startOnBoot(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("BatteryService", "----------------onStartCommand()-------------");
        // A null intent arrives when the system re-creates the sticky service; no command runs
        // then, but the receiver is still registered below.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            String extra = intent.getStringExtra("value");
            Command cmd = createCommand(action, extra);
            cmd.execute(this.getBaseContext());
        }
        registerDynamicReceiver(this);
        return Service.START_STICKY;
    }

}
