/*
 * Runs each floating notice service through create, a drag and its close button, reading the
 * overlay views from the shadowed window manager. showDragAndClose is the shared path: it expects
 * the service's view to be the first overlay, checks its text, drags it, clicks close, then
 * destroys the service and expects no overlay left. The notice it returns last is reused to check
 * its saving-mode list. A second test checks that a notice with floats switched off leaves no
 * overlay.
 */
package com.beldelin.dodo.ui;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.beldelin.dodo.AppFlags;
import com.calvetec.savior.Host;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeFloatServiceTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> overlays() {
        // Every view currently added to the window manager; the services put their notices here
        // rather than in an activity.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Shows the notice, drags it by 100 px to the right and closes it; returns its view.
     */
    private View showDragAndClose(Class<? extends Service> type, String text) {
        ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
        // Index 0 relies on no other overlay being present, which the empty check at the end of
        // each call keeps true for the next one.
        View notice = overlays().get(0);
        assertTrue(text(notice, R.id.notice_desc).contains(text));

        // The view's own touch handling moves it: down at x=10, then move and up at x=110, is a
        // 100 px shift, so the layout x is expected to go from 0 to 100.
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 10, 0));
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 10, 0));
        assertEquals(100, ((WindowManager.LayoutParams) notice.getLayoutParams()).x);

        notice.findViewById(R.id.close).performClick();
        // Close asks the service to stop, and the shadow records the stop without destroying the
        // service, hence the explicit destroy below.
        assertEquals(type.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(0, overlays().size());
        return notice;
    }

    @Test
    public void eachNoticeShowsItsTextAndIsDraggedAndClosed() {
        // 40% is the figure the low-battery and high-consumption notices are expected to show.
        Host.setBattery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        showDragAndClose(ChargeFinishNoticeFloatService.class, app.getString(R.string.charge_finish_notice));
        showDragAndClose(ProtectEyeNoticeFloatService.class, app.getString(R.string.protect_eye_notice));
        showDragAndClose(LowBatterNoticeFloatService.class, "40%");
        View notice = showDragAndClose(HighConsumePowerNoticeFloatService.class, "40%");

        // in the normal mode the notice offers the saving modes; a tap runs one
        notice.findViewById(R.id.float_right_btn).performClick();
        // The right button's tap makes the mode list visible.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.mode_view).getVisibility());
        ListView modes = (ListView) notice.findViewById(R.id.mode_list);
        // Adapter positions equal strategy values, so the view at ADVANCED's value is the advanced
        // mode's row.
        modes.getAdapter().getView(Strategy.ADVANCED.getValue(), null, modes).performClick();
        assertEquals(Strategy.ADVANCED.getValue(), StrategyManager.getInstance().getStrategy());
    }

    @Test
    public void aChargeNoticeNotShownIsClosedQuietly() {
        // Set back straight after, so later code sees floats on again.
        AppFlags.floatEnabled = false;
        Robolectric.buildService(ChargeFinishNoticeFloatService.class).create().destroy();
        AppFlags.floatEnabled = true;
        assertEquals(0, overlays().size());
    }
}
