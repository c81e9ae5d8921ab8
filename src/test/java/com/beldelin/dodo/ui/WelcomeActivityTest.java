package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTwoIntroPages() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1);

        assertEquals(1, pager.getCurrentItem());
    }
}
