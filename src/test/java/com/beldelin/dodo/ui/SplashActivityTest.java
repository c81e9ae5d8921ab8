/*
 * Opens SplashActivity with different extras and checks that it starts BatteryService. After a 500
 * ms wait it must finish and open either the home page or, with the feedback extras, the reply
 * screen carrying the question.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.ui.settings.FeedBackReplyActivity;
import com.calvetec.savior.Host;
import com.calvetec.savior.activity.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private static Intent next(Intent start) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        assertEquals(BatteryService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Advances the main looper's clock by 500 ms and runs delayed work due by then, so the
        // checks below require the splash to act within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsTheServiceThenOpensTheHomePageOrTheFeedbackReply() {
        // Async work runs inline, so anything the splash loads is done before the delay ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(HomePageActivity.class.getName(), next(new Intent()).getComponent().getClassName());

        // feedback=1 with a question sends the user to the reply screen, and the question is
        // passed on.
        Intent reply = next(new Intent().putExtra("feedback", 1).putExtra("question", "Why?"));
        assertEquals(FeedBackReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("Why?", reply.getStringExtra("question"));
    }
}
