/*
 * Builds one row of a power-usage list by inflating a layout with an icon, title, percent label
 * and progress gauge into this frame, then lets callers fill those parts through the setters.
 * Every constructor inflates first and then caches the child views, so the setters work on an
 * instance built by any constructor.
 */
package com.calvetec.savior.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.battery.saver.R;

public class PowerGaugeItemView extends FrameLayout {
	private ImageView mIconImg;
	private TextView mTitleTxt;
	private TextView mPercentTxt;
	private ProgressBar mProgressView;

	public PowerGaugeItemView(Context context, Drawable icon,
			ConsumingActivity.BatterySipper info) {
		super(context);

		LayoutInflater.from(context)
				.inflate(R.layout.powergauge_item, this, true);

		initView();
	}

	public PowerGaugeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context)
				.inflate(R.layout.powergauge_item, this, true);

		initView();
	}

	public PowerGaugeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.powergauge_item, this, true);

		initView();
	}

	public PowerGaugeItemView(Context context) {
		super(context);

		LayoutInflater.from(context)
				.inflate(R.layout.powergauge_item, this, true);

		initView();
	}

	/**
	 * Looks up the children of the layout just inflated into this frame; it must run after
	 * inflation, or every lookup finds nothing.
	 */
	private void initView() {
		mIconImg = (ImageView) findViewById(R.id.appIcon);
		mTitleTxt = (TextView) findViewById(R.id.title);
		mPercentTxt = (TextView) findViewById(R.id.percent);
		mProgressView = (ProgressBar) findViewById(R.id.appGauge);
	}

	public void setGaugeValue(double percent) {
		// Adding 0.5 before the cast rounds half up for non-negative values, so 12.5 becomes 13
		// and 12.4 becomes 12.
		mProgressView.setProgress((int) (percent + 0.5));
	}

	public void setPercent(double percent) {
		// Rounds up for the label, so 12.1 shows "13%" while setGaugeValue with the same value
		// draws 12; the two can differ by one.
		mPercentTxt.setText(String.valueOf((int) Math.ceil(percent)) + "%");
	}

	public void setTitle(CharSequence title) {
		mTitleTxt.setText(title);
	}

	public void setIcon(Drawable icon) {
		// A null icon falls back to a bundled placeholder drawable, so the row always shows some
		// image.
		if (icon == null) {
			icon = getContext().getResources().getDrawable(R.drawable.no_icon);
		}

		mIconImg.setImageDrawable(icon);
	}
}
