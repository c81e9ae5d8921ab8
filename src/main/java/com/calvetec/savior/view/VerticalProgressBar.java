/*
 * Draws one filled rectangle inside the padding whose height is the set percentage, choosing its
 * colour from that value at each draw.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery level as a bar filled from the bottom, 0 to 100: green, orange at 30 or less, red
 * at 15 or less.
 */
public class VerticalProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;

	public VerticalProgressBar(Context context) {
		super(context);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so 120 draws a full bar and -5 an empty one; invalidate schedules the
		// redraw.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Integer maths: with height 200 and progress 37, 200*37/100 = 74, so the fill starts 126
		// pixels below the top padding.
		int top = getPaddingTop() + height - height * mProgress / 100;
		mPaint.setColor(mProgress <= 15 ? Color.RED : mProgress <= 30 ? 0xffff9900 : 0xff9cd000);
		canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + width, getPaddingTop() + height, mPaint);
	}
}
