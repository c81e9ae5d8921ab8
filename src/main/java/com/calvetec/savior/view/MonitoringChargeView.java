/*
 * Shows charge progress as three stage rows, each an icon and a text, which updateState sets
 * together from a single state number.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;

/**
 * The three charge stages, fast, continuous and trickle, each waiting, going on or finished.
 * State 0 is not charging, 1 fast charge going on, 2 continuous, 3 trickle, 4 all finished.
 */
public class MonitoringChargeView extends LinearLayout {
	private static final int[] STAGE_ICON_IDS = { R.id.fastCharge, R.id.continuousCharge, R.id.trickleCharge };
	private static final int[] STAGE_TEXT_IDS = { R.id.fast_charge_state, R.id.continuous_charge_state,
			R.id.trickle_charge_state };

	public MonitoringChargeView(Context context) {
		this(context, null);
	}

	public MonitoringChargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.monitoring_charge, this);
		// Every stage shows as waiting until a real state is given.
		updateState(0);
	}

	public void updateState(int state) {
		for (int stage = 0; stage < STAGE_ICON_IDS.length; stage++) {
			ImageView icon = (ImageView) findViewById(STAGE_ICON_IDS[stage]);
			TextView text = (TextView) findViewById(STAGE_TEXT_IDS[stage]);
			// The stage at index s is going on when the state is s + 1, and finished when the
			// state is larger. State 3 gives fast and continuous finished and trickle going on,
			// while state 0 leaves all three waiting.
			if (state > stage + 1) {
				icon.setImageResource(R.drawable.state_charge_finished);
				text.setText(R.string.state_finish);
			} else if (state == stage + 1) {
				icon.setImageResource(R.drawable.state_charge_on_going);
				text.setText(R.string.state_ongoing);
			} else {
				icon.setImageResource(R.drawable.state_charge_waiting);
				text.setText(R.string.state_waiting);
			}
		}
	}
}
