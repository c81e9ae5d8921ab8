/*
 * Handles toggle taps. For the toggle action, it reads a numeric id from the intent's data URI and
 * cycles one setting: notification widget, mobile data, brightness or Bluetooth. It does this by
 * inflating a throwaway layout, wrapping the matching view in a toggle object and applying the
 * state that follows the current one. Any other action only refreshes the notification through
 * NotificationUpdater.
 */
package com.beldelin.dodo.save;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.easy.battery.saver.R;
import com.beldelin.dodo.core.NotificationUpdater;
import com.beldelin.dodo.ui.toggle.BluetoothToggle;
import com.beldelin.dodo.ui.toggle.BrightnessToggle;
import com.beldelin.dodo.ui.toggle.MobileDataToggle;
import com.beldelin.dodo.ui.toggle.NotificationWidgetToggle;

public class NotificationToggleReceiver extends BroadcastReceiver {

    @SuppressLint("InflateParams")
    private void toggleNotificationWidget(Context context) {
        // Inflated with a null parent only to give the toggle views to bind to; InflateParams
        // silences the lint warning about that null root.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View widget = inflater.inflate(
                R.layout.notification_battery_widget, null);

        // Unlike the other toggles, this one receives the whole layout rather than a single button
        // view.
        NotificationWidgetToggle toggler = new NotificationWidgetToggle(widget);
        toggler.init();
        // init runs before the state is read; the toggle then applies the successor of the current
        // state.
        toggler.applyState(toggler.nextState(toggler.getState()));
    }

    @SuppressLint("InflateParams")
    private void toggleMobileDataWidget(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View widget = inflater.inflate(R.layout.battery_widget, null);
        MobileDataToggle toggler = new MobileDataToggle(widget
                .findViewById(R.id.battery_widget_btn_mobiledata));
        toggler.init();
        toggler.applyState(toggler.nextState(toggler.getState()));
    }

    @SuppressLint("InflateParams")
    private void toggleBrightnessWidget(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View widget = inflater.inflate(R.layout.battery_widget, null);
        BrightnessToggle toggler = new BrightnessToggle(widget
                .findViewById(R.id.battery_widget_btn_brightness));
        toggler.init();
        toggler.applyState(toggler.nextState(toggler.getState()));
    }

    @SuppressLint("InflateParams")
    private void toggleBluetoothWidget(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View widget = inflater.inflate(R.layout.battery_widget, null);
        BluetoothToggle toggler = new BluetoothToggle(widget
                .findViewById(R.id.battery_widget_btn_bluetooth));
        toggler.init();
        toggler.applyState(toggler.nextState(toggler.getState()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.beldelin.dodo.ACTION_TOGGLE")) {
            Uri uri = intent.getData();
            if (uri != null) {
                // The id is the URI's scheme-specific part: a scheme-specific part of "3" toggles
                // brightness. Non-numeric text makes parseInt throw NumberFormatException.
                int widgetId = Integer.parseInt(uri
                        .getSchemeSpecificPart());

                switch (widgetId) {
                    case 1:
                        toggleNotificationWidget(context);
                        break;
                    case 2:
                        toggleMobileDataWidget(context);
                        break;
                    case 3:
                        toggleBrightnessWidget(context);
                        break;
                    case 4:
                        toggleBluetoothWidget(context);
                        break;
                    // Ids outside 1 to 4 are ignored.
                    default:
                        break;
                }
            }
        } else {
            // Every other action delivered here only refreshes the notification.
            NotificationUpdater.getInstance().update();
        }
    }

}
