/*
 * Builds one Tutorials item per index from three string arrays and a matching image table, then
 * gives the list to the TutorialsFrame that pages through them.
 */
package com.calvetec.savior.activity;

import android.os.Bundle;

import com.calvetec.savior.core.CustomTitleActivity;
import com.calvetec.savior.model.Tutorials;
import com.calvetec.savior.view.TutorialsFrame;
import com.easy.battery.saver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorials tab: battery tips paged in a TutorialsFrame, from the arrays tips_title,
 * tips_description and tips_step, each with its picture.
 */
public class TutorialsActivity extends CustomTitleActivity {
	/**
	 * Position i matches entry i of each string array. The order must stay the same as the
	 * resource arrays.
	 */
	private static final int[] TIPS_IMAGES = { R.drawable.welcome_to_battery_use_tutorials,
			R.drawable.adjust_brightness, R.drawable.short_screen_timeout, R.drawable.disable_wifi,
			R.drawable.disable_bluetooth, R.drawable.disable_auto_sync, R.drawable.close_mobile_vibration,
			R.drawable.disable_apps_in_background, R.drawable.disable_auto_system_update,
			R.drawable.fully_cycle_charge, R.drawable.suitable_temperature, R.drawable.breathe_freely };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorials_layout);
		setCustomTitle(R.string.title_turorials);
		String[] titles = getResources().getStringArray(R.array.tips_title);
		String[] descriptions = getResources().getStringArray(R.array.tips_description);
		String[] steps = getResources().getStringArray(R.array.tips_step);
		List<Tutorials> tutorials = new ArrayList<Tutorials>();
		// The title count drives the loop, so the description and step arrays need at least that
		// many entries and TIPS_IMAGES at least that many images, 12 here.
		for (int i = 0; i < titles.length; i++) {
			tutorials.add(new Tutorials(titles[i], descriptions[i], steps[i], TIPS_IMAGES[i]));
		}
		((TutorialsFrame) findViewById(R.id.tutorials_frame)).setTutorialsList(tutorials);
	}
}
