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
import android.widget.TextView;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.HomePageActivity;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopSaverActivityTest {

	@Test
	public void titleButtonShowsServerTopSaverWhileNetworkIsUp() throws Exception {
		Host.setUp();
		Application application = RuntimeEnvironment.getApplication();
		HomePageActivity home = (HomePageActivity) Host.launch();
		Activity info = home.getLocalActivityManager().getActivity("BatteryInfo");
		View button = info.findViewById(R.id.btn_top_apps);
		assertEquals(View.GONE, button.getVisibility());

		Host.idleUntil(() -> button.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(RecsysCenter.getInstance().hasNewTopsaver());

		button.performClick();
		TopSaverActivity topSaver = Robolectric.buildActivity(TopSaverActivity.class,
				shadowOf(application).getNextStartedActivity()).setup().get();
		assertEquals("Wi-Fi Timer", ((TextView) topSaver.findViewById(R.id.app_name)).getText().toString());
		assertNotNull(((ImageView) topSaver.findViewById(R.id.app_image)).getDrawable());
		assertFalse(RecsysCenter.getInstance().hasNewTopsaver());
		Button download = (Button) topSaver.findViewById(R.id.download_btn);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		assertEquals("market://details?id=com.example.wifitimer",
				shadowOf(application).getNextStartedActivity().getDataString());
		assertTrue(topSaver.findViewById(R.id.btn_top_apps).performClick());

		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, button.getVisibility());
	}
}
