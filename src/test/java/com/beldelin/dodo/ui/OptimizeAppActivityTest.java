/*
 * Goes from the scan screen to the app list screen. Two apps are installed and running and one of
 * them is whitelisted, so only the other should be listed, counted on the clean button and sent to
 * the background when the button is clicked.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.beldelin.dodo.core.WhiteListManager;
import com.beldelin.dodo.model.RunningAppsManager;
import com.calvetec.savior.Host;
import com.calvetec.savior.HostProcesses;
import com.calvetec.savior.service.Modes;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptimizeAppActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void listsRunningAppsButTheWhitelistAndEndsTheChecked() throws Exception {
        // Async tasks run inline on the calling thread, so the scan's result is ready when
        // setupActivity returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Modes.install("com.example.game", false);
        Modes.install("com.example.mail", false);
        // The mail package is whitelisted, so it must be left out of the list even though it is
        // running.
        WhiteListManager.getInstance().saveWhiteList(Arrays.asList("com.example.mail"));
        HostProcesses.run("com.example.game", "com.example.mail");
        Context app = RuntimeEnvironment.getApplication();

        OptimizeActivity scan = Robolectric.setupActivity(OptimizeActivity.class);
        // OptimizeActivity hands over to the list screen; its intent is used as it is, with
        // whatever the scan puts in it.
        Intent next = shadowOf(scan).getNextStartedActivity();
        OptimizeAppActivity activity = Robolectric.buildActivity(OptimizeAppActivity.class, next).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.game", ((RunningAppsManager) list.getAdapter().getItem(0)).packageName);
        Button clean = (Button) activity.findViewById(R.id.optimize_btn);
        // The label adds the checked count in parentheses, here (1).
        assertEquals(activity.getString(R.string.clean_up_now) + "(1)", clean.getText().toString());

        clean.performClick();

        // The ActivityManager shadow records the package passed to killBackgroundProcesses.
        assertEquals("com.example.game",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }
}
