/*
 * Computes the centre of a home-page view, relative to the window's content view, so a first-run
 * indicator image can be drawn over it. INDICATOR_IMAGE_ID also serves as the list of valid
 * indexes.
 */
package com.calvetec.savior.model;

import android.view.View;

import com.easy.battery.saver.R;

/**
 * Where a first-run indicator image sits on the home page: at the centre of the view it explains.
 * INDICATOR_IMAGE_ID is indexed as MonitoringActivity numbers its views: 0 battery level, 1 charge
 * state, 2 current strategy button, 3 remaining times.
 */
public class Coordinate {
	public static final int[] INDICATOR_IMAGE_ID = { R.drawable.indicator_battery_status,
			R.drawable.indicator_charging_status, R.drawable.indicator_power_saving_mode,
			R.drawable.indicator_remaining_status };

	public int x;
	public int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Null while the view is not laid out, so HomePageActivity skips that image. The point is
	 * measured from the top left of the window's content, where the indicator overlay starts.
	 */
	public static Coordinate generateViewCoordinate(View view, int index) {
		// An index outside the drawable table also gives null, so callers need no bounds check of
		// their own.
		if (view == null || view.getWidth() == 0 || index < 0 || index >= INDICATOR_IMAGE_ID.length) {
			return null;
		}
		int[] location = new int[2];
		int[] content = new int[2];
		view.getLocationInWindow(location);
		view.getRootView().findViewById(android.R.id.content).getLocationInWindow(content);
		// Example: a view at window x 40 and y 300, 100 by 60 pixels, with the content starting at
		// y 75, gives x 40 - 0 + 50 = 90 and y 300 - 75 + 30 = 255.
		return new Coordinate(location[0] - content[0] + view.getWidth() / 2, location[1] - content[1]
				+ view.getHeight() / 2);
	}
}
