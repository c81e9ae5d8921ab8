/*
 * Drives the home page's options menu by item index through Robolectric's activity shadow. Each
 * test checks the intent an item starts, the static state it leaves behind, or the screen that
 * intent opens when it is built as a new activity. A fresh home page is launched before every
 * test, so no test sees another's clicks. Back is sent straight to onKeyDown, and the quit dialog
 * it raises is taken as the latest dialog and worked through its button labels.
 */
package com.calvetec.savior.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.calvetec.savior.Host;
import com.calvetec.savior.manager.ConfigManager;
import com.easy.battery.saver.R;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The options menu as HomePageActivity handles it (the ids are its MENU_INDEX_* values), the
 * first-run indicator overlay, and Back, which closes the overlays before it offers to quit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageMenuTest {
	private HomePageActivity home;

	@Before
	public void launch() throws Exception {
		Host.setUp();
		home = (HomePageActivity) Host.launch();
	}

	@Test
	public void shareSendsTheAppsName() {
		// Item 4 is share. The intent is taken from the shadow's record of started activities; it
		// is never actually launched.
		shadowOf(home).clickMenuItem(4);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
	}

	@Test
	public void rateOpensTheMarketPage() {
		shadowOf(home).clickMenuItem(1);
		assertEquals("market://details?id=" + home.getPackageName(),
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void faqShowsTheQuestionsPage() throws Exception {
		shadowOf(home).clickMenuItem(6);
		// The recorded intent is used to build a real FAQActivity, so the page is checked the way
		// the menu would open it, extras included.
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) faq.findViewById(R.id.faq_info)).getLastLoadedUrl();
		assertEquals("file:///android_asset/faq.html", url);
		// Opening the asset shows that the page the WebView loaded ships with the app. A missing
		// file throws here and fails the test.
		faq.getAssets().open("faq.html").close();
	}

	@Test
	public void quitFinishesTheHomePage() {
		shadowOf(home).clickMenuItem(0);
		assertTrue(home.isFinishing());
		assertNull(HomePageActivity.mInstance);
	}

	@Test
	public void helpShowsTheNoticeUntilOk() {
		shadowOf(home).clickMenuItem(5);
		assertTrue(HomePageActivity.isNoticeLayoutVisible());
		home.findViewById(R.id.btn_ok).performClick();
		assertFalse(HomePageActivity.isNoticeLayoutVisible());
		// Dismissing the notice must also record in ConfigManager that it has been seen.
		assertTrue(ConfigManager.getInstance().isEverShowNotice());
	}

	@Test
	public void settingsShowAndChangeTheStoredChoices() {
		shadowOf(home).clickMenuItem(3);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		CheckBoxPreference notification = (CheckBoxPreference) settings.findPreference(
				settings.getString(R.string.pref_key_show_notification));
		// The checkbox starts at whatever ConfigManager holds, so the test reads that value first
		// and expects the click to invert it, whichever way it started.
		boolean shown = ConfigManager.getInstance().isNotificationEnable();
		assertEquals(shown, notification.isChecked());
		int position = indexOf(settings, notification);
		settings.getListView().performItemClick(null, position, position);
		assertEquals(!shown, ConfigManager.getInstance().isNotificationEnable());
	}

	/**
	 * Finds the preference's row by identity in the list adapter. The loop has no upper bound, so
	 * it relies on the preference being in the list.
	 */
	private static int indexOf(SettingActivity settings, Object preference) {
		for (int i = 0;; i++) {
			if (settings.getListView().getAdapter().getItem(i) == preference) {
				return i;
			}
		}
	}

	@Test
	public void firstRunIndicatorMarksTheBatteryTabUntilBack() {
		// The indicator is checked only after two seconds of main-looper time have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(HomePageActivity.isIndicatorLayotVisible());
		// The level frame lives in the embedded tab activity, so it is reached through the local
		// activity manager. The indicator image is on the home page's own window.
		View level = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.frame_battery_progress_state);
		View image = ((ViewGroup) home.findViewById(R.id.indicator_layout)).getChildAt(0);
		int[] levelAt = new int[2];
		int[] imageAt = new int[2];
		level.getLocationInWindow(levelAt);
		image.getLocationInWindow(imageAt);
		// The image's top-left corner must sit at the frame's centre. For example, a frame at
		// (100, 200) that is 80 by 60 puts the image at (140, 230).
		assertArrayEquals(new int[] { levelAt[0] + level.getWidth() / 2, levelAt[1] + level.getHeight() / 2 }, imageAt);

		back();
		assertFalse(HomePageActivity.isIndicatorLayotVisible());
		// Back while the indicator is up only hides it; it must not also raise the quit dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof NormalQuitDialog);
	}

	@Test
	public void backOffersToQuitAndEachButtonDoesItsJob() {
		back();
		// The middle button opens an outside page and keeps the home page running. The left
		// button, after a second Back, is the one that quits.
		click(home.getString(R.string.ps_middle_btn_reserve_text));
		assertEquals("http://m.sample-vendor.example", shadowOf(home).getNextStartedActivity().getDataString());
		assertFalse(home.isFinishing());

		back();
		click(home.getString(R.string.ps_left_btn_text));
		assertTrue(home.isFinishing());
	}

	private void back() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Clicks the button labelled text in the latest dialog, which must be showing before the click
	 * and gone after it. An unknown label makes findButton return null, and the click then throws.
	 */
	private static void click(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		findButton(dialog.getWindow().getDecorView(), text).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Searches the view tree depth-first for the first Button whose text equals text. The loop
	 * condition also guards the cast, so a view that is not a ViewGroup ends its branch at once.
	 */
	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = findButton(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
