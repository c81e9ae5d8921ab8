/*
 * Installs two apps with one already whitelisted and opens WhiteListActivity. It then selects
 * every unselected row and saves, and checks the stored whitelist, the result code and the count
 * extra.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.beldelin.dodo.core.WhiteListManager;
import com.calvetec.savior.Host;
import com.calvetec.savior.service.Modes;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void savesTheSelectedApps() throws Exception {
        // Async work runs inline, so the app list is loaded by the time setupActivity returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Modes.install("com.example.game", false);
        Modes.install("com.example.mail", false);
        WhiteListManager.getInstance().saveWhiteList(Arrays.asList("com.example.mail"));
        WhiteListActivity activity = Robolectric.setupActivity(WhiteListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());

        // Only unselected rows are clicked, so the whitelisted mail app keeps its selection and
        // both end up selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!adapter.getApp(i).selected) {
                // The view argument is null; the list's item click listener gets position and id
                // both equal to i.
                list.performItemClick(null, i, i);
            }
        }
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals(new HashSet<String>(Arrays.asList("com.example.game", "com.example.mail")),
                WhiteListManager.getInstance().getWhiteList());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the new whitelist size, 2.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("extra_white_list_count", 0));
        assertTrue(activity.isFinishing());
    }
}
