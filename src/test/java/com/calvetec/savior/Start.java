/*
 * Runs the program end to end as a user first sees it. Host prepares the run and a discharging
 * battery, and Host.launch follows the launcher to the home page. The test waits for the
 * recommendations sync and closes the first-run indicator, then dumps every visible text to
 * standard output and renders the window into a PNG. Nothing is asserted; the output is for a
 * person to inspect.
 */
package com.calvetec.savior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetec.savior.ads.RecsysCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -B -Pstart test): the real Application and the manifest's launcher under
 * Robolectric, the host's part from Host, on a device whose battery is at 57 % and discharging.
 * Prints the texts on screen and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Host.setBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The result is the activity the launcher opened, not the launcher itself, unless the
		// launcher opened none.
		Activity activity = Host.launch();
		// the recommendations sync starts 2 s after the home page opens: idle until its TopSaver is in
		Host.idleUntil(() -> RecsysCenter.getInstance().hasPreparedTopsaver());
		// by then the first-run indicator covers the battery tab (after 1 s): Back closes it, as a user would
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Down then up make one full key press, as from the hardware Back key.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs what the key press queued on the main looper, so the indicator is gone before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("On screen: " + activity.getClass().getName());
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size: at w360dp-h640dp and xhdpi, twice the
		// dp size, that is 720 by 1280 pixels, drawn with real graphics under NATIVE mode.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality 100 makes no difference to the result.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops there and skips
		// text that is laid out but not shown.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. Buttons are TextViews too, so their labels print.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children print depth first, in index order.
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
