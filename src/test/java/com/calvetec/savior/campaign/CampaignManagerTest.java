/*
 * Follows a referrer from receipt to upload. A referrer received before launch is stored under
 * key_referrer, and the home page uploads it with the device id and package name. The upload then
 * sets key_referrer_uploaded and removes the stored referrer, and any later referrer is never
 * stored.
 */
package com.calvetec.savior.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.calvetec.savior.Host;
import com.example.server.UploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CampaignManagerTest {

	@Test
	public void homePageUploadsTheReferrerOnceAndThenIgnoresNewOnes() throws Exception {
		Host.setUp();
		Application app = RuntimeEnvironment.getApplication();
		// ANDROID_ID is fixed so the upload's "did" field has a known value to compare.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		CampaignManager.getInstance().receiveReferrer(app, "utm_source=market");

		Host.launch();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// The upload finishes later than launch, so the test idles until the flag the uploader
		// sets becomes true.
		Host.idleUntil(() -> pref.getBoolean("key_referrer_uploaded", false));

		// The newest entry UploadServer recorded is the one this launch sent.
		Map<String, String> upload = UploadServer.uploads().get(UploadServer.uploads().size() - 1);
		assertEquals("utm_source=market", upload.get("ref"));
		assertEquals("9774d56d682e549c", upload.get("did"));
		assertEquals(app.getPackageName(), upload.get("pn"));
		assertTrue(pref.getBoolean("key_referrer_uploaded", false));
		assertNull(pref.getString("key_referrer", null));
		// With the flag already set, a new referrer leaves key_referrer empty.
		CampaignManager.getInstance().receiveReferrer(app, "utm_source=other");
		assertNull(pref.getString("key_referrer", null));
	}
}
