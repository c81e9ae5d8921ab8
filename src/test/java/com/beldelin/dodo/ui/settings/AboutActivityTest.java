/*
 * Opens AboutActivity and checks its title. It taps the link button and checks the chooser that
 * wraps the link intent, then checks that the title's left button closes the screen.
 */
package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void linksOpenInAChooserAndBackCloses() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("About", Host.text(activity.getWindow().getDecorView(), R.id.title_txt));

        activity.findViewById(R.id.twitter).performClick();
        // The link is not opened directly: the started intent is a chooser whose EXTRA_INTENT
        // holds the real intent, with the URL as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://twitter.com/sampleapp", link.getDataString());

        activity.findViewById(R.id.title_left_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
