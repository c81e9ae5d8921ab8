/*
 * Drives the home page through the server's TopSaver offer from a cold image cache. It clears the
 * cache so both images must download, then waits for the plugin's future TopSaver and for both
 * files to exist. After that it checks that the title button appears and opens TopSaverActivity
 * from the intent the click recorded. It then checks the activity's name, image, market link and
 * cleared new-mark. Last, it drops the active network and expects the button to hide again.
 */
package com.calvetec.savior.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.HomePageActivity;
import com.easy.battery.saver.R;
import com.telnotra.plugin.tree.recsystem.ImageManager;
import com.telnotra.plugin.tree.recsystem.PrefSettings;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TopSaverActivityTest {

	@Test
	public void titleButtonShowsServerTopSaverWhileNetworkIsUp() throws Exception {
		Host.setUp();
		Application application = RuntimeEnvironment.getApplication();
		// none cached yet, so the TopSaver's two images are downloaded
		File[] cached = new File(ImageManager.FILE_IMAGE_CACHE_FOLDER).listFiles();
		// listFiles returns null when the cache folder does not exist yet, so the null check lets
		// the test start with no folder at all.
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}
		HomePageActivity home = (HomePageActivity) Host.launch();
		// BatteryInfo is an embedded activity of the home page's LocalActivityManager, so the
		// button has to be found in its views and not in the home's.
		Activity info = home.getLocalActivityManager().getActivity("BatteryInfo");
		View button = info.findViewById(R.id.btn_top_apps);
		assertEquals(View.GONE, button.getVisibility());

		// the server's TopSaver is in and its two images on their way: both land before either is reported
		Host.idleUntil(RecsysCenter.getInstance().getPlugin()::isDownloadFutureImage);
		TopSaver future = PrefSettings.getFutureTopSaver(application);
		// The image files are polled with real sleeps instead of looper idling, at most 200 × 20
		// ms, about 4 seconds; if time runs out the loop just ends and the waits and checks below
		// decide.
		for (int step = 0; step < 200 && !(ImageManager.isImageFileExist(future.getIconUrl())
				&& ImageManager.isImageFileExist(future.getImageUrl())); step++) {
			Thread.sleep(20);
		}
		Host.idleUntil(() -> button.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(RecsysCenter.getInstance().hasNewTopsaver());

		button.performClick();
		// Building the activity from the intent the click started gives TopSaverActivity the same
		// extras the home page sent.
		TopSaverActivity topSaver = Robolectric.buildActivity(TopSaverActivity.class,
				shadowOf(application).getNextStartedActivity()).setup().get();
		assertEquals("Wi-Fi Timer", Host.text(topSaver.getWindow().getDecorView(), R.id.app_name));
		assertNotNull(((ImageView) topSaver.findViewById(R.id.app_image)).getDrawable());
		// Opening the activity clears the new-TopSaver flag that was true just above.
		assertFalse(RecsysCenter.getInstance().hasNewTopsaver());
		Button download = (Button) topSaver.findViewById(R.id.download_btn);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		assertEquals("market://details?id=com.example.wifitimer",
				shadowOf(application).getNextStartedActivity().getDataString());
		// performClick returns true only when a click listener is attached, so this checks that
		// the activity's own title button is wired.
		assertTrue(topSaver.findViewById(R.id.btn_top_apps).performClick());

		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus a CONNECTIVITY_ACTION broadcast stands for losing the
		// connection; the looper must be idled so the receiver runs before the visibility check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, button.getVisibility());
	}
}
