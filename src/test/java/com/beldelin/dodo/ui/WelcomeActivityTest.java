/*
 * Checks that WelcomeActivity opens the home page from its last intro page only once its preload
 * task has finished, whichever of the two happens first.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.HomePageActivity;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private static void assertOpensTheHomePage(WelcomeActivity activity) {
        // Both orders must end the same way: the home page started and the welcome screen
        // finishing.
        assertEquals(HomePageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastOfTwoIntroPagesOpensTheHomePageOnceThePreloadIsIn() {
        // With an inline executor the preload is done before the screen is set up, so reaching
        // page 1 is enough.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());

        // Page 1 is the last of the two.
        pager.setCurrentItem(1);

        assertOpensTheHomePage(activity);
    }

    @Test
    public void onTheLastPageBeforeThePreloadEndsTheHomePageOpensWhenItEnds() {
        List<Runnable> preload = new ArrayList<Runnable>();
        // Queues the preload instead of running it, keeping it unfinished until the test runs it
        // by hand.
        ShadowPausedAsyncTask.overrideExecutor(preload::add);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // On the last page, with the preload still pending, nothing has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        preload.get(0).run();
        // The task's completion is posted to the main looper, so idling it delivers the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertOpensTheHomePage(activity);
    }
}
