/*
 * A Button that can draw a "new" badge bitmap over itself, centred and then shifted by optional
 * left and top offsets; showing or dismissing the badge flips a flag and requests a redraw.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.easy.battery.saver.R;

public class CheckStateButton extends Button {
	private Bitmap mNewBitmap;
	private boolean isNew;
	private float mNewPaddingLeft;
	private float mNewPaddingTop;
	private int mGravity;

	public CheckStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckStateButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		mNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_new);
		
		// mGravity is set only here, so the centring branch in onDraw is always taken.
		mGravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the new-mark bitmap.
		if (isNew) {
			float left = 0, top = 0;
			if (mGravity == (Gravity.CENTER | Gravity.CENTER_HORIZONTAL)) {
				// Centring example: a 200x80 button with a 40x40 badge gives left 80 and top 20;
				// offsets of 10 and -5 then move the badge to 90, 15.
				left = (getWidth() - mNewBitmap.getWidth()) / 2.0f;
				top = (getHeight() - mNewBitmap.getHeight()) / 2.0f;
			}
			if (mNewPaddingLeft != 0) {
				left += mNewPaddingLeft;
			}
			if (mNewPaddingTop != 0) {
				top += mNewPaddingTop;
			}
			canvas.drawBitmap(mNewBitmap, left, top, null);
		}
	}

	public void showNewMarkIcon() {
		isNew = true;
		// postInvalidate allows these to be called off the UI thread; the flag takes effect on the
		// next draw, as do the offset setters, which request no redraw themselves.
		postInvalidate();
	}

	public void dismissNewMarkIcon() {
		isNew = false;
		postInvalidate();
	}

	public boolean isShowNew() {
		return isNew;
	}

	public void setNewPaddingLeft(float newPaddingLeft) {
		this.mNewPaddingLeft = newPaddingLeft;
	}

	public void setNewPaddingTop(float newPaddingTop) {
		this.mNewPaddingTop = newPaddingTop;
	}
}
