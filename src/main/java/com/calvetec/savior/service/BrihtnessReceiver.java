/*
 * Each alarm broadcast starts a pass that reads the ambient light sensor for three seconds into a
 * shared ten-slot array. The pass then averages the readings, hands the average to
 * BrightnessManager and sets the next alarm after the configured interval. onReceive starts a pass
 * only when none is running, and collectData registers the listener and posts the timeout message.
 * The timeout handler unregisters the listener, then processes and reschedules unless
 * stopBrightAlarm set the cancel flag. isRunning, isCancel and datas are static and so shared by
 * all receiver instances, while mIndex and isDataOver belong to the instance whose listener filled
 * them.
 */
package com.calvetec.savior.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.TrackManager;
import com.google.utils.LogHelper;

import java.util.Calendar;

public class BrihtnessReceiver extends BroadcastReceiver {
    public static final String BRIGHTNESS_ACTION = "com.calvetec.savior.brightness.action";
    public static final int BRIGHTNESS_CYCLE_MIN = 5;
    public static final int BRIGHTNESS_CHANGE_STEP = 5;
    /**
     * Milliseconds between registering the listener and the timeout message that ends the pass.
     */
    private static final int BRIGHTNESS_COLLECT_DURATION = 3000;
    private static final int MSG_TIME_OVER = 0;
    /**
     * Size of the reading buffer; after ten readings, new ones overwrite from slot 0 onward.
     */
    private static final int MAX_COLLECT_DATA_NUM = 10;
    /**
     * Static because each broadcast can be handled by a new receiver instance. While true, further
     * broadcasts start no pass of their own. It is cleared when the timeout message is handled,
     * whether or not the pass was canceled.
     */
    private static boolean isRunning = false;
    /**
     * Set by stopBrightAlarm; if still true when the timeout is handled, the readings are dropped
     * and no further alarm is set.
     */
    private static boolean isCancel = false;
    private static int[] datas = new int[MAX_COLLECT_DATA_NUM];
    /**
     * Next slot of datas to write, and the count of valid readings until the buffer wraps.
     */
    private Integer mIndex = 0;
    private SensorManager mSensorManager;
    private Sensor mLightSensor;
    private Handler mHandler;
    private LightSensorEvent mLightSensorEvent;
    /**
     * True once the buffer has wrapped, meaning all ten slots hold readings from this pass.
     */
    private boolean isDataOver = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Also on a restart during a pass: the running pass goes on and schedules the next alarm.
        isCancel = false;
        if (!isRunning) {
            isRunning = true;
            // Built on the thread running onReceive, so the timeout message is handled on that
            // thread's looper.
            mHandler = new SampleTimeoutHandler(context);
            collectData(context);
        } else {
            TrackManager.getInstance().recordAction("[Brightness Receiver is running or cancel!]");
        }
    }

    private class SampleTimeoutHandler extends Handler {
        private final Context mContext;

        SampleTimeoutHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OVER:
                    if (mLightSensorEvent != null) {
                        mSensorManager.unregisterListener(mLightSensorEvent);
                        mLightSensorEvent = null;
                    }
                    // Drops any other pending timeout so a pass ends only once.
                    removeMessages(MSG_TIME_OVER);
                    //process datas
                    if (!isCancel) {
                        processData();
                        // Rescheduling happens only here, so each completed, uncanceled pass sets
                        // the next one.
                        startBrightAlarm(mContext);
                    }
                    isRunning = false;
                    break;
                default:
                    break;
            }
        }
    }

    private class LightSensorEvent implements SensorEventListener {
        public LightSensorEvent() {
            prepareCollect();
        }

        private void prepareCollect() {
            mIndex = 0;
            isDataOver = false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (mIndex) {
                // Wrap example: the eleventh reading finds mIndex at 10, resets it to 0, sets
                // isDataOver and is stored in slot 0, leaving mIndex at 1.
                if (mIndex >= MAX_COLLECT_DATA_NUM) {
                    mIndex = 0;
                    isDataOver = true;
                }
                datas[mIndex++] = (int) event.values[0];
            }
            // mIndex has already been advanced, so mIndex - 1 is the slot just written.
            LogHelper.d("Brightness Manager", "datas[" + (mIndex - 1) + "]:" + datas[mIndex - 1]);
            TrackManager.getInstance().recordAction("collect datas[" + (mIndex - 1) + "]:" + datas[mIndex - 1]);
        }
    }

    private void collectData(Context context) {
        // Removes any listener left on this instance before a new one is registered.
        if (mLightSensorEvent != null) {
            mSensorManager.unregisterListener(mLightSensorEvent);
            mLightSensorEvent = null;
        }
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        mLightSensorEvent = new LightSensorEvent();
        mSensorManager.registerListener(mLightSensorEvent, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);

        //check data is ready
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OVER, BRIGHTNESS_COLLECT_DURATION);
    }

    private void processData() {
        // With no readings nothing reaches BrightnessManager, though the handler still sets the
        // next alarm.
        if (mIndex == 0)    return;
        //get average
        if (isDataOver || mIndex > MAX_COLLECT_DATA_NUM) {
            mIndex = MAX_COLLECT_DATA_NUM;
        }

        long average = 0;
        for (int i = 0; i < mIndex; i++) {
            average += datas[i];
        }

        // Integer division truncates: readings 100, 120 and 131 sum to 351, and 351 / 3 gives 117.
        average = (int) average / mIndex;
        BrightnessManager.getInstance().processData((int) average);
    }

    private static void startBrightAlarm(Context context) {
        ConfigManager configManager = ConfigManager.getInstance();
        TrackManager trackManager = TrackManager.getInstance();
        Intent intent = new Intent(context, BrihtnessReceiver.class);
        intent.setAction(BRIGHTNESS_ACTION);
        // Same component, action and request code 0 as in stopBrightAlarm, so that method's cancel
        // matches this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        //set next
        Calendar c = Calendar.getInstance();
        int interval = configManager.getAutoBrightnessInterval();
        // The configured interval is taken as minutes from now.
        c.add(Calendar.MINUTE, interval);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; it is delivered once the device is next awake.
        am.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent);
        trackManager.recordAction("brightness collect task will begin at:" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
    }

    public static void stopBrightAlarm(Context context) {
        // A pass already sampling sees this flag at its timeout and does not reschedule.
        isCancel = true;
        Intent intent = new Intent(context, BrihtnessReceiver.class);
        intent.setAction(BRIGHTNESS_ACTION);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
        TrackManager.getInstance().recordAction("brightness collect task cancel");
    }
}
