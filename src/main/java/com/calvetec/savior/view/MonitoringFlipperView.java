/*
 * Switches by child index, so the layout must list the switch row first and the charge stages
 * second.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * Shows either the switch row (first child) or the charge stages (second child).
 */
public class MonitoringFlipperView extends ViewFlipper {

	public MonitoringFlipperView(Context context) {
		super(context);
	}

	public MonitoringFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showPhoneStateView() {
		setDisplayedChild(0);
	}

	public void showChargeView() {
		setDisplayedChild(1);
	}
}
