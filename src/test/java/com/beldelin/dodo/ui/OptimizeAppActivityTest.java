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
import com.easy.battery.saver.R;
import com.task.killer.manage.TaskManager;
import com.task.killer.strategy.AbstractStrategy;
import com.task.killer.strategy.StrategyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptimizeAppActivityTest {

    @Test
    public void listsRunningAppsButTheWhitelistAndEndsTheChecked() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WhiteListActivityTest.install("com.example.game");
        WhiteListActivityTest.install("com.example.mail");
        WhiteListManager.getInstance().saveWhiteList(Arrays.asList("com.example.mail"));
        Context app = RuntimeEnvironment.getApplication();
        // the task killer's strategy keeps the context it was first given: its device runs the apps
        AbstractStrategy strategy = StrategyFactory.getStrategy(app, TaskManager.getInstance().getKillStrategy());
        shadowOf((ActivityManager) strategy.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Arrays.asList(process("com.example.game", 101), process("com.example.mail", 102)));

        OptimizeActivity scan = Robolectric.setupActivity(OptimizeActivity.class);
        Intent next = shadowOf(scan).getNextStartedActivity();
        OptimizeAppActivity activity = Robolectric.buildActivity(OptimizeAppActivity.class, next).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.game", ((RunningAppsManager) list.getAdapter().getItem(0)).packageName);
        Button clean = (Button) activity.findViewById(R.id.optimize_btn);
        assertEquals(activity.getString(R.string.clean_up_now) + "(1)", clean.getText().toString());

        clean.performClick();

        assertEquals("com.example.game",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        strategy.getContext(); // the killer holds its strategy weakly: keep it to the end
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName, int pid) {
        return new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[] {packageName});
    }
}
