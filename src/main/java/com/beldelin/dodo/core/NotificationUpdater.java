/*
 * Builds the notifications. update redraws the ongoing battery notification from BatteryMonitor's
 * level and each toggle's current state, notice posts one-off notices that can be tapped under a
 * caller's id, and stop removes the ongoing one. Every post first creates the "dodo" channel at
 * low importance. update rebuilds the whole view and all its intents each time, so calling it on
 * every battery change is enough to keep the notification current.
 */
package com.beldelin.dodo.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.save.NotificationToggleReceiver;
import com.beldelin.dodo.ui.SplashActivity;
import com.beldelin.dodo.ui.toggle.BluetoothToggle;
import com.beldelin.dodo.ui.toggle.BrightnessToggle;
import com.beldelin.dodo.ui.toggle.DeviceToggle;
import com.beldelin.dodo.ui.toggle.MobileDataToggle;
import com.beldelin.dodo.ui.toggle.NotificationWidgetToggle;
import com.easy.battery.saver.R;

/**
 * The ongoing notification with the battery level and four toggles (Wi-Fi, mobile data,
 * brightness, Bluetooth), each shown in its state's colour; a tap sends NotificationToggleReceiver
 * the toggle's number (toggle:1 to toggle:4).
 */
public class NotificationUpdater {

    /**
     * The ongoing notification's fixed id: update replaces the same notification each time and
     * stop cancels it.
     */
    private static final int NOTIFICATION_ID = 9901;

    /**
     * Order matters: index i pairs with toggles[i] in update and with the uri toggle:(i+1), so the
     * Wi-Fi button is toggle:1 and the Bluetooth button toggle:4.
     */
    private static final int[] TOGGLE_IDS = {R.id.battery_widget_btn_wifi,
            R.id.battery_widget_btn_mobiledata, R.id.battery_widget_btn_brightness,
            R.id.battery_widget_btn_bluetooth};

    private static final NotificationUpdater sInstance = new NotificationUpdater();

    public static NotificationUpdater getInstance() {
        return sInstance;
    }

    /**
     * A notification builder on the other version's channel (quiet), which it creates.
     */
    private static Notification.Builder builder(Context context) {
        // Created on every call so a post never finds the channel missing; low importance keeps
        // these posts without sound.
        manager(context).createNotificationChannel(new NotificationChannel("dodo",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, "dodo").setSmallIcon(R.drawable.icon);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts a notice under this id; a tap opens the activity of the intent and clears the notice.
     */
    public static void notice(Context context, int id, String text, Intent open) {
        // The request code is the notice id, so notices with different ids keep separate
        // PendingIntents; auto-cancel removes the notice when it is tapped.
        manager(context).notify(id, builder(context).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(
                        context, id, open, PendingIntent.FLAG_IMMUTABLE)).build());
    }

    public void update() {
        Context context = AppContext.get();
        // only their states are read: no views
        DeviceToggle[] toggles = {new NotificationWidgetToggle(null), new MobileDataToggle(null),
                new BrightnessToggle(null), new BluetoothToggle(null)};
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_battery_widget);
        // The percent comes from BatteryMonitor, so it reads 0% before the monitor has a reading.
        views.setTextViewText(R.id.notification_battery_textview,
                BatteryMonitor.getInstance().getBatteryPercent() + "%");
        for (int i = 0; i < toggles.length; i++) {
            // Any nonzero state counts as on and gets the first colour; a state of 0 gets the
            // second.
            views.setTextColor(TOGGLE_IDS[i], toggles[i].getState() != 0 ? 0xFF66BB6A : 0xFF9E9E9E);
            // Each button gets its own data uri and request code, so the four broadcasts are not
            // merged into one PendingIntent; the receiver can read the button's number from the
            // uri.
            Intent toggle = new Intent("com.beldelin.dodo.ACTION_TOGGLE", Uri.parse("toggle:" + (i + 1)),
                    context, NotificationToggleReceiver.class);
            views.setOnClickPendingIntent(TOGGLE_IDS[i],
                    PendingIntent.getBroadcast(context, i + 1, toggle, PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting under the fixed id replaces the previous ongoing notification instead of adding
        // a new one; tapping its body opens SplashActivity.
        manager(context).notify(NOTIFICATION_ID, builder(context).setCustomContentView(views).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID,
                        new Intent(context, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE)).build());
    }

    /**
     * Cancels only the ongoing notification; notices posted with other ids stay.
     */
    public void stop() {
        manager(AppContext.get()).cancel(NOTIFICATION_ID);
    }
}
