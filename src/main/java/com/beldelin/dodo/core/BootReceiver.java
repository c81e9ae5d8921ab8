/*
 * Receives system broadcasts for boot, shutdown, connectivity, Wi-Fi, Bluetooth, power plug,
 * unlock and an app-defined mobile-data action, and forwards them. On boot it either starts the
 * battery service and may show a low-battery notice, or, with auto-start off, stops the service
 * and kills its own process. Every broadcast starts ListenerServices. When the app is enabled or
 * auto-start is on, it also makes sure BatteryService is running and passes radio, power and
 * unlock changes to the BatteryMonitor singleton. Connectivity changes can additionally trigger a
 * once-per-day push request through the service.
 */
package com.beldelin.dodo.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.util.FontHelper;
import com.beldelin.dodo.alert.LowBatteryNotifier;
import com.beldelin.dodo.config.BatteryConfig;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.schedule.PushSchedule;
import com.beldelin.dodo.tracking.PartyTrackReporter;
import com.beldelin.logging.Logger;

public class BootReceiver extends BroadcastReceiver {

    private void handlePushBoot(Context context) {
        // On a new day the push time and sent flag are reset and checking continues; on the same
        // day with a push already sent it stops; the same day with nothing sent falls through to
        // the time check.
        if (!PushSchedule.isSameDay()) {
            PushSchedule.resetPushTime();
            PushSchedule.setPushSent(false);
            Logger.log("BootReceiver", "[BootReceiver]  :  新的一天, 重置状态, 设置新的 Push 时间");
        } else if (PushSchedule.isSameDay() && PushSchedule.isPushSent()) {
            Logger.log("BootReceiver", "[BootReceiver]  :  今天已发送过 Push 请求");
            return;
        }

        // If the scheduled time is still ahead, nothing happens until a later connectivity
        // broadcast arrives after that time.
        if (System.currentTimeMillis() < PushSchedule.getPushTime()) {
            Logger.log("BootReceiver", "[BootReceiver]  :  还未到 Push 发送时间");
            return;
        }

        //check network
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so the request is
        // sent only when a network is up; this method does not set the sent flag itself.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            Logger.log("BootReceiver", "[BootReceiver]  :  push boot start");
            Intent service = new Intent(context, BatteryService.class);
            service.putExtra("action", "push_2");
            context.startService(service);
        }
    }

    private void handleBootCompleted(Context context, Intent intent) {
        AppSettings.setActive(false);
        if (BatteryConfig.isAutoStartEnabled()) {// 开机自启设置打开
            BatteryService.startOnBoot(context);
            FontHelper.load(context);

            // low battery
            final int minPower = BatteryConfig.getLowBatteryThreshold();
            int percent = BatteryMonitor.getInstance().getBatteryPercent();
            // Zero is excluded. For example, with a threshold of 15, a reading of 12 shows the
            // notice, while 0 or 20 does not.
            if (percent <= minPower && percent != 0) {
                LowBatteryNotifier lowBatteryMgr = LowBatteryNotifier.getInstance();
                lowBatteryMgr.show(AppContext.get(), "BootReceiver");
            }
            Logger.log("BootReceiver", "[BootReceiver]  :  开机自动启动");
            PartyTrackReporter.report(AppContext.get(), "BootReceiver");
        } else {
            BatteryService.stop(context);
            BatteryEstimator.getInstance().release();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // push 消息
        com.beldelin.dodo.push.PushManager.getInstance().schedule(context, true);
    }

    /**
     * 充电与非充电切换
     */
    private void handlePowerChange(Context context, Intent intent, boolean plugged) {
        BatteryMonitor.getInstance().onPowerChanged(plugged);
    }

    /**
     * Wifi 开关状态切换
     */
    private void handleWifiState(Context context, Intent intent) {
        // Falls back to WIFI_STATE_UNKNOWN when the extra is missing.
        int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
        BatteryMonitor.getInstance().onWifiStateChanged(state);
    }

    /**
     * 手机网络数据连接切换
     */
    private void handleConnectivityChange(Context context, Intent intent) {
        BatteryMonitor.getInstance().onConnectivityChanged();
    }

    /**
     * 蓝牙开关状态切换
     */
    private void handleBluetoothState(Context context, Intent intent) {
        // The literal key is the value of BluetoothAdapter.EXTRA_STATE; a missing extra reads as
        // STATE_OFF.
        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE",
                BluetoothAdapter.STATE_OFF);
        BatteryMonitor.getInstance().onBluetoothStateChanged(state);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.logFormat("BootReceiver", "receive action: %s", new Object[]{action});


            // Boot and shutdown are handled before the enabled check below, so boot handling runs
            // even when both flags are off.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                handleBootCompleted(context, intent);
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                AppSettings.setActive(false);
            }

            // Runs for every received action; ListenerServices requeries only when it holds no
            // map, so repeated starts do little.
            ListenerServices.start(context);

            // When neither flag is set, only the boot/shutdown handling and the listener start
            // above take effect.
            if (AppSettings.isEnabled() || BatteryConfig.isAutoStartEnabled()) {
                BatteryService.startOnBoot(context);

                // Two separate chains, one for radio state and one for power and unlock; since the
                // actions differ, each broadcast matches at most one branch in total.
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    handleWifiState(context, intent);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    handleConnectivityChange(context, intent);
                    // The push check rides on connectivity changes because sending it needs a
                    // network; see handlePushBoot.
                    handlePushBoot(context);
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    handleBluetoothState(context, intent);
                }

                if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    handlePowerChange(context, intent, true);
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    handlePowerChange(context, intent, false);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    BatteryMonitor.getInstance().onUserPresent();
                } else if ("com.beldelin.dodo.action.MOBILE_DATA_CHANGE".equals(action)) {
                    // The app-defined mobile-data action shares the connectivity handler.
                    handleConnectivityChange(context, intent);
                }
            }
        }
    }

}
