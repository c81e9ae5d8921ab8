/*
 * Starts BatteryService under Robolectric once per action, each time as a new instance with the
 * action in the "action" extra. Each check looks at what that command leaves behind: a
 * notification, a started service or activity, an alarm, or a reset estimate. The application's
 * shadow records every start across runs, and each getNext call takes one off in order, so the
 * order of runs and checks matters. The second test checks that destroying the service undoes its
 * brightness observer.
 */
package com.beldelin.dodo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.ui.ChargeFinishNoticeFloatService;
import com.beldelin.dodo.ui.ProtectEyeNoticeFloatService;
import com.beldelin.dodo.ui.settings.HighConsumePowerNotifyActivity;
import com.beldelin.dodo.ui.settings.LowBatteryNotifyActivity;
import com.calvetec.savior.Host;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.service.Modes;
import com.calvetec.savior.service.ScheduleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * The Robolectric application shared by every started service, so its shadow sees all their
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void run(String action) {
        // Delivers the intent through onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(BatteryService.class, new Intent().putExtra("action", action))
                .create().startCommand(0, 1);
    }

    private String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void eachActionRunsItsCommand() {
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An action that no command knows must still leave 9901 posted.
        run("nothing known");
        assertNotNull(shadowOf(notices).getNotification(9901)); // the toggles notification, from the start

        run("ChargeFinishCommand");
        assertEquals(ChargeFinishNoticeFloatService.class.getName(), nextService());
        run("ProtectEyeCommand");
        assertEquals(ProtectEyeNoticeFloatService.class.getName(), nextService());
        run("HighConsumePowerCommandMgr");
        assertEquals(HighConsumePowerNotifyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        run("LowBatteryCommandMgr");
        assertEquals(LowBatteryNotifyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Set first so the expected interval is the ADVANCED one that the scheduled alarm must
        // use.
        StrategyManager.getInstance().setStrategy(Strategy.ADVANCED.getValue());
        run("schedule_task_start");
        assertEquals(Strategy.ADVANCED.getScheduleInterval(), Modes.alarm(ScheduleService.class).interval);
        // Ending both cancels the alarm and stops ScheduleService.
        run("schedule_task_end");
        assertNull(Modes.alarm(ScheduleService.class));
        assertEquals(ScheduleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        run("night_start");
        run("night_end");
        // Both night runs go first; the two pops then read their starts in order, type 0 from
        // night_start and type 1 from night_end.
        assertEquals(0, shadowOf(app).getNextStartedService().getBundleExtra("night.schedule.data").getInt("night.schedule.type"));
        assertEquals(1, shadowOf(app).getNextStartedService().getBundleExtra("night.schedule.data").getInt("night.schedule.type"));

        run("fulltime_record_action");
        // Recording the full-charge time makes the minutes since full start again at 0.
        assertEquals(0, BatteryEstimator.getInstance().getMinutesSinceFull());

        run("push_2");
        assertNotNull(shadowOf(notices).getNotification(9904));
        // Cleared so that a null below proves the second run posted nothing, rather than the first
        // notice simply being gone.
        notices.cancelAll();
        run("push_2"); // once a day
        assertNull(shadowOf(notices).getNotification(9904));
        run("recall");
        assertNotNull(shadowOf(notices).getNotification(9905));
        run("silenceNotice");
        // The silence extra is read from the intent saved in the PendingIntent of notification
        // 9903.
        assertEquals(1, shadowOf(shadowOf(notices).getNotification(9903).contentIntent).getSavedIntent()
                .getIntExtra("silence", 0));
    }

    @Test
    public void aDestroyedServiceStopsWatchingTheBrightness() {
        Robolectric.buildService(BatteryService.class).create().destroy();
        // No observer may remain on the brightness URI once the service is destroyed.
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)).size());
    }
}
