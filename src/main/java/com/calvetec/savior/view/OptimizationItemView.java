/*
 * A clickable row, built from optimization_item_view, that shows one mode's title and detail text
 * and a check box marking whether it is selected.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;

/**
 * One power mode in OptimizationView: title, detail and a check mark for the current mode.
 */
public class OptimizationItemView extends LinearLayout {

	public OptimizationItemView(Context context) {
		this(context, null);
	}

	public OptimizationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls in the setters find them on this view.
		inflate(context, R.layout.optimization_item_view, this);
		setClickable(true);
	}

	public void setOptimizationTitle(int resId) {
		((TextView) findViewById(R.id.optimizationTitle)).setText(resId);
	}

	public void setOptimizationDetail(int resId) {
		((TextView) findViewById(R.id.optimizationDetail)).setText(resId);
	}

	public void enableSelectedState() {
		((CheckBox) findViewById(R.id.optimizationItemCheckbox)).setChecked(true);
	}

	public void disableSelectedState() {
		((CheckBox) findViewById(R.id.optimizationItemCheckbox)).setChecked(false);
	}
}
