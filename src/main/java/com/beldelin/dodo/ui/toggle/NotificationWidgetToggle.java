/*
 * A Wi-Fi switch whose view is the Wi-Fi button found inside the given widget layout. A null
 * widget gives a toggle with no view, which still reads and writes the Wi-Fi state.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;

import com.calvetec.savior.control.DeviceControler;
import com.easy.battery.saver.R;

/**
 * The toggles notification's own first switch, Wi-Fi (the others are the home widget's).
 */
public class NotificationWidgetToggle extends DeviceToggle {

    public NotificationWidgetToggle(View widget) {
        super(widget == null ? null : widget.findViewById(R.id.battery_widget_btn_wifi));
    }

    @Override
    public int getState() {
        return DeviceControler.isWifiEnable(context) ? 1 : 0;
    }

    @Override
    protected void setState(int state) {
        if (state == 1) {
            DeviceControler.forceEnableWifi(context);
        } else {
            DeviceControler.forceDisableWifi(context);
        }
    }
}
