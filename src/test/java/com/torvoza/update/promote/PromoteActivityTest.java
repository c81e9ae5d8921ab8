/*
 * Tests, under Robolectric, PromoteActivity, which shows an AlertDialog built from the ShowInfo
 * passed as the "config" extra and whose positive button opens a download address. A last test
 * checks that AlpSecurityUtil gives null when a config is decrypted with a different key.
 */
package com.torvoza.update.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetec.savior.Host;
import com.torvoza.update.AlpSecurityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoteActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void showsThePromoteDialogOfItsShowInfoAndOkOpensTheDownload() {
		ShowInfo info = new ShowInfo();
		info.title = "Launcher";
		info.content = "A light and quick home screen. Get it now?";
		info.downloadUrl = "market://details?id=com.easy.launcher";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoteActivity.class).putExtra("config", info);

		// By the time setup() returns, the activity has shown its dialog, so getLatestAlertDialog
		// returns it.
		PromoteActivity activity = Robolectric.buildActivity(PromoteActivity.class, intent).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Launcher", shadowOf(dialog).getTitle().toString());
		// The content is read as the first child of the dialog's own view, so it sits in a
		// TextView of that view rather than in the dialog's message.
		assertEquals(info.content, ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(info.downloadUrl, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void okWithoutADownloadAddressOpensThePromoteDefault() {
		// An empty ShowInfo has no download address, so OK falls back to
		// ConstHelper.DefaultPromoteShowField.DOWNLOADURL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoteActivity.class).putExtra("config", new ShowInfo());
		PromoteActivity activity = Robolectric.buildActivity(PromoteActivity.class, intent).setup().get();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ConstHelper.DefaultPromoteShowField.DOWNLOADURL, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aConfigDecryptedWithAnotherKeyGivesNull() throws Exception {
		// Both encrypt and decrypt overloads are covered, one keyed by a long and a string and one
		// by a string only. A mismatched key yields null rather than an exception.
		assertNull(AlpSecurityUtil.decrypt(AlpSecurityUtil.encrypt("[{}]", 1L, "device"), 2L, "device"));
		assertNull(AlpSecurityUtil.decrypt(AlpSecurityUtil.encrypt("[{}]", "Multi"), "Track"));
	}
}
