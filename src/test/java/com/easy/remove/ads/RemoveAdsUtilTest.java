/*
 * Tests, under Robolectric, the remove-ads prompt. The first RemoveAdsUtil.ShowRemoveAdsDialog
 * call fetches the spec from NoAdsServer in the background, and SdcardRemoveAdStore keeps the spec
 * and its sync time. A later call shows a dialog promoting the package the spec names. External
 * storage is reported as mounted before every test.
 */
package com.easy.remove.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.calvetec.savior.Host;
import com.example.server.NoAdsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsUtilTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void launchFetchesAndStoresTheSpecThenTheThirdLaunchOffersTheApp() throws Exception {
		// The first call shows nothing and starts the fetch. A non-zero sync time marks the spec
		// as stored, and the main-looper idle then runs whatever the fetch posted back.
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		Host.idleUntil(() -> SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime() != 0);
		shadowOf(Looper.getMainLooper()).idle();

		// Both sides are re-parsed and printed through JSONObject, so only their content is
		// compared, not their exact text.
		assertEquals(new JSONObject(NoAdsServer.SPEC).toString(),
				new JSONObject(SdcardRemoveAdStore.getCachedRemoveAdsSpec()).toString());
		String promoted = new JSONObject(NoAdsServer.SPEC).getString("package_name");
		assertEquals(promoted, RemoveAdsInterface.getPromotePackageName());
		// Counting the call before the fetch, the fourth call is the first to return true and show
		// the dialog.
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		assertFalse(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		assertTrue(RemoveAdsUtil.ShowRemoveAdsDialog(activity));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button opens the market details page of the promoted package, and
		// afterwards that package counts as installed from the promotion.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + promoted,
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(RemoveAdsInterface.isPromotePackageInstalledFrom2Easy());
	}

	@Test
	public void aReplyThatIsNoArrayKeepsTheStoredSpecAndLeavesTheSyncDue() throws Exception {
		// A stored spec is in place and the server answers with the bare object instead of an
		// array. reply is static, so the finally block restores the default for other tests.
		SdcardRemoveAdStore.saveCachedRemoveAdsSpec(NoAdsServer.SPEC);
		NoAdsServer.reply = NoAdsServer.SPEC;
		try {
			RemoveAdsUtil.ShowRemoveAdsDialog(activity);
			shadowOf(Looper.getMainLooper()).idle();
			Host.idleUntil(() -> !RemoveAdsAsyncTask.isTopAppAsyncTaskRunning());
		} finally {
			NoAdsServer.reply = "[" + NoAdsServer.SPEC + "]";
		}
		assertEquals(NoAdsServer.SPEC, SdcardRemoveAdStore.getCachedRemoveAdsSpec());
		// The stored spec is unchanged and the sync time stays 0, so the next launch still treats
		// the sync as due.
		assertEquals(0, SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime());
	}
}
