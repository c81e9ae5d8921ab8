/*
 * Shows and removes a single ongoing status-bar notification that reports the current strategy,
 * the battery level, connectivity icons and a message chosen by the triggering Action. init must
 * run once with a Context before getInstance returns anything but null. showModeNotification
 * checks the notification setting and the battery level, then builds a Notification with a custom
 * RemoteViews layout. It posts it under MODE_NOTIFICATION_ID, so each call replaces the previous
 * notification, and cancelModeNotification removes it by the same id. What a tap opens also
 * depends on the Action.
 */
package com.calvetec.savior.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.calvetec.savior.activity.LoadingActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.model.Action;
import com.calvetec.savior.model.SavingCalculator;
import com.easy.battery.saver.R;

/**
 * 通知栏管理器
 */
public class NotificationManager {

    /**
     * Created by the first init call and kept for the process; later init calls ignore their
     * Context.
     */
    private static NotificationManager sIntance;

    private android.app.NotificationManager mNotificationManager;

    private final Context mContext;

    /**
     * One fixed id shared by notify and cancel, so only one mode notification is ever shown.
     */
    private static final int MODE_NOTIFICATION_ID = 9900;

    /**
     * Each tap target has its own request code, so FLAG_UPDATE_CURRENT on one PendingIntent does
     * not overwrite the extras of another.
     */
    private static final int REQUEST_CODE_WIFI_SETTING = 3500;

    private static final int REQUEST_CODE_NIGHT_SCHEDULE_PAUSE_SERVICE = 3501;

    private static final int REQUEST_CODE_BATTERY_LOW_PAUSE_SERVICE = 3502;

    private static final int REQUEST_CODE_HOME_PAGE_ACTIVITY = 3503;

    /**
     * Values written to Notification.iconLevel by getMiniIconLevel.
     */
    private static final int ICON_LEVEL_NETWORK_CONNECTED = 0;

    private static final int ICON_LEVEL_NETWORK_DISCONNECTED = 1;

    public static NotificationManager init(Context context) {
        if (sIntance == null) {
            sIntance = new NotificationManager(context);
        }
        return sIntance;
    }

    public static NotificationManager getInstance() {
        return sIntance;
    }

    private NotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mContext = context;
    }

    /**
     * Nothing reaches the caller after the setting check: the work is wrapped in a Throwable catch
     * that only logs.
     */
    public void showModeNotification(final Strategy strategy, final Action action) {
        ConfigManager configManager = ConfigManager.getInstance();
        if (!configManager.isNotificationEnable()) {
            return;
        }
        try {
            Context context = mContext;
            if (mNotificationManager == null) {
                return;
            }
            // A level of zero or below skips posting and leaves any notification already shown
            // unchanged.
            int batteryLevel = BaseService.getBatteryLevel();
            if (batteryLevel <= 0) {
                return;
            }
            Notification notification = generateNotification(context,
                    strategy, batteryLevel, action);
            // generateNotification returns null when building fails, and nothing is posted in that
            // case.
            if (notification != null) {
                mNotificationManager.notify(MODE_NOTIFICATION_ID,
                        notification);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void cancelModeNotification() {
        try {
            if (mNotificationManager == null) {
                return;
            }
            mNotificationManager.cancel(MODE_NOTIFICATION_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives ICON_LEVEL_NETWORK_CONNECTED when either Wi-Fi or mobile data is connected and
     * ICON_LEVEL_NETWORK_DISCONNECTED otherwise. This matches the network icon level that
     * setIconState sets: 0 when connected, 1 when not.
     */
    private int getMiniIconLevel(Context context) {
        int iconLevel = ICON_LEVEL_NETWORK_DISCONNECTED;
        boolean wifiConnected = DeviceControler.isWifiConnected(context);
        boolean mobileDataConnected = DeviceControler
                .isMobileNetworkConnected(context);
        if (wifiConnected || mobileDataConnected) {
            iconLevel = ICON_LEVEL_NETWORK_CONNECTED;
        } else if (!wifiConnected && !mobileDataConnected) {
            iconLevel = ICON_LEVEL_NETWORK_DISCONNECTED;
        }
        return iconLevel;
    }

    /**
     * A Wi-Fi connect failure opens the system Wi-Fi settings. Night schedule and low battery open
     * LoadingActivity with the action name as an extra. Any other action, including null, opens
     * LoadingActivity without the extra. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from outside an activity.
     */
    private PendingIntent getNotificationPendingIntent(Context context, Action action) {
        PendingIntent contentIntent = null;
        if (action == Action.WIFIConnectFail) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_WIFI_SETTING,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action == Action.NightScheduleOn) {
            Intent intent = new Intent(context, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION, action.toString());
            contentIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_NIGHT_SCHEDULE_PAUSE_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action == Action.BatteryLow) {
            Intent intent = new Intent(context, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION, action.toString());
            contentIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_BATTERY_LOW_PAUSE_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(context, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_HOME_PAGE_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    /**
     * Any exception while building gives null rather than a half-filled notification.
     * FLAG_ONGOING_EVENT keeps it from being swiped away, and the time is reset to now on each
     * refresh.
     */
    private Notification generateNotification(Context context,
            Strategy strategy, int batteryLevel, Action action) {
        Notification notification = null;
        try {
            notification = new Notification();
            notification.icon = R.drawable.notification_mini_icon;
            notification.when = System.currentTimeMillis();
            notification.iconLevel = getMiniIconLevel(context);
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.ledARGB = Color.BLUE;
            String currentMode = context.getString(strategy.getStrategyName());
            String message = formatNotificationMessage(context, strategy, batteryLevel, action);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notification);
            notification.contentView = remoteViews;
            notification.contentIntent = getNotificationPendingIntent(context, action);
            setBatteryPercent(context, remoteViews, batteryLevel);
            setIconState(context, remoteViews);
            if (currentMode == null) {
                currentMode = "";
            }
            remoteViews.setTextViewText(R.id.current_mode, currentMode);
            remoteViews.setTextViewText(R.id.saving_time, message);
        } catch (Exception e) {
            notification = null;
        }
        return notification;
    }
    
    /**
     * The two schedule actions show fixed tips. Every other action, including null, shows the
     * saving percentage for the strategy at this battery level, passed as the format argument of
     * the extend_battery_life_time string.
     */
    private String formatNotificationMessage(Context context, Strategy strategy, int batteryLevel, Action action) {
        String message = null;
        if(action == Action.NightScheduleOn){
            message = context.getString(R.string.night_schedule_on_tips);
        }else if(action == Action.BatteryLow){
            message = context.getString(R.string.battery_low_tips);
        }else{
            float savingPercent = SavingCalculator.getBatterySavingPercent(strategy, batteryLevel);
            message = context.getString(R.string.extend_battery_life_time, savingPercent);
        }
        return message;
    }

    /**
     * The bar's maximum is 100, so the level is read as a percentage; a level of 57 fills the bar
     * to 57 and shows the text 57%.
     */
    private void setBatteryPercent(Context context, RemoteViews remoteViews,
            int batteryLevel) {
        remoteViews.setProgressBar(R.id.notification_battery_bar, 100,
                batteryLevel, false);
        remoteViews.setTextViewText(R.id.notification_battery_textview,
                new StringBuilder(String.valueOf(batteryLevel)).append("%")
                        .toString());
    }

    /**
     * Each icon gets level 1 when its feature is on and 0 when it is off. Wi-Fi takes precedence:
     * when Wi-Fi is connected, the mobile icon shows 0 even if mobile data is also connected.
     */
    private void setIconState(Context context, RemoteViews remoteViews) {
        boolean wifiConnected = DeviceControler.isWifiConnected(context);
        boolean mobileDataConnected = DeviceControler
                .isMobileNetworkConnected(context);

        if (wifiConnected) {
            remoteViews.setInt(R.id.icon_wifi_state, "setImageLevel", 1);
            remoteViews.setInt(R.id.icon_mobile_state, "setImageLevel", 0);
        } else {
            remoteViews.setInt(R.id.icon_wifi_state, "setImageLevel", 0);
            if (mobileDataConnected) {
                remoteViews.setInt(R.id.icon_mobile_state, "setImageLevel", 1);
            } else {
                remoteViews.setInt(R.id.icon_mobile_state, "setImageLevel", 0);
            }
        }
        if (DeviceControler.isAutoSyncEnable()) {
            remoteViews.setInt(R.id.icon_autosync_state, "setImageLevel", 1);
        } else {
            remoteViews.setInt(R.id.icon_autosync_state, "setImageLevel", 0);
        }
        if (DeviceControler
                .isBluetoothEnable()) {
            remoteViews.setInt(R.id.icon_bluetooth_state, "setImageLevel", 1);
        } else {
            remoteViews.setInt(R.id.icon_bluetooth_state, "setImageLevel", 0);
        }
        // The network icon works the other way round: it is 1 only when neither Wi-Fi nor mobile
        // data is connected.
        if (!wifiConnected && !mobileDataConnected) {
            remoteViews.setInt(R.id.icon_network_state, "setImageLevel", 1);
        } else {
            remoteViews.setInt(R.id.icon_network_state, "setImageLevel", 0);
        }
    }

}
