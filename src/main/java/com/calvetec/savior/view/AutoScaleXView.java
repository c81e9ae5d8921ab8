/*
 * An ImageView that animates its own width from the current width toward a target. It re-posts a
 * handler message after each step, and each step widens the layout params by a fixed amount; an
 * optional listener hears when scaling begins and finishes.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.utils.LogHelper;

public class AutoScaleXView extends ImageView {
	
	private static final String TAG = "AutoScaleView";
	
	private static final int MSG_SCALE_X = 0;
	
	private int mCurrentX = 0;
	private int mToX = 0;
	private int mScaleXStep = 20;

	private ScaleListener mScaleListener;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCALE_X) {
				// Width grows in whole steps, so it can pass the target: from 100 toward 150 with
				// step 20 the width goes 120, 140, 160, then finishes. A target at or below the
				// current width finishes at once without shrinking.
				if (mCurrentX < mToX) {
					LogHelper.d(TAG, "Increase CurrentX = " + mCurrentX);
					mCurrentX += mScaleXStep;
					
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.width = mCurrentX;
					setLayoutParams(lp);
					
					sendEmptyMessage(MSG_SCALE_X);
				} else {
					LogHelper.d(TAG, "Finish scale ......");
					if (mScaleListener != null) {
						mScaleListener.onScaleFinish();
					}
				}
			}
		}
	};

	public AutoScaleXView(Context context) {
		super(context);
	}
	
	public AutoScaleXView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AutoScaleXView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScaleToX(int toX) {
		// The first step grows from the laid-out width, which is 0 before layout.
		mCurrentX = getWidth();
		mToX = toX;
		if (mScaleListener != null) {
			mScaleListener.onScaleBegin();
		}
		mHandler.sendEmptyMessage(MSG_SCALE_X);
		invalidate();
	}
	
	public void setScaleXStep(int step) {
		mScaleXStep = step;
	}
	
	public void setScaleListener(ScaleListener listener) {
		mScaleListener = listener;
	}
	
	public interface ScaleListener {
		void onScaleBegin();
		void onScaleFinish();
	}
}
