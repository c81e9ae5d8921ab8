/*
 * Covers both ways ShortCutActivity is started. As the launcher's shortcut picker, it hands back a
 * shortcut at once. Started from that shortcut, it kills running apps, shows the memory freed and
 * closes.
 */
package com.calvetec.savior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.calvetec.savior.Host;
import com.calvetec.savior.HostProcesses;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostProcesses.class)
public class ShortCutActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void launcherPickerGetsTheCleanShortcut() {
		Activity picker = Robolectric.buildActivity(ShortCutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();

		// For ACTION_CREATE_SHORTCUT, the activity finishes immediately with RESULT_OK and the
		// shortcut description as its result.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent shortcut = shadowOf(picker).getResultIntent();
		assertEquals(picker.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is passed as a resource reference, so it is compared by full resource name.
		assertEquals(picker.getResources().getResourceName(R.drawable.shortcut_proc_clean), icon.resourceName);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut points back at this same activity, so tapping it runs the clean.
		assertEquals(ShortCutActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void shortcutKillsAppsShowsMemoryFreedAndCloses() throws Exception {
		// Two ordinary apps and the phone process are running when the shortcut is used.
		HostProcesses.run("com.example.game", "com.example.reader", "com.android.phone");

		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Source bounds give where the tapped icon sits, as a launcher passes them.
		intent.setSourceBounds(new Rect(40, 300, 120, 380));
		Activity shortcut = Robolectric.buildActivity(ShortCutActivity.class, intent).setup().get();
		// The activity closes itself after showing the result, so finishing is the signal that the
		// clean is done.
		Host.idleUntil(shortcut::isFinishing);
		assertTrue(shortcut.isFinishing());
		assertEquals("Freed 4.0 MB of memory", Host.text(shortcut.getWindow().getDecorView(), R.id.text));
	}
}
