/*
 * Shows a draggable floating notice above other apps for as long as the service runs. onCreate
 * inflates the notice layout, sets its image and text, then initWindow adds the view to the
 * WindowManager at the top-left corner and wires its listeners. Touch events move the window by
 * rewriting its layout params; the close icon stops the service and logs an event, and onDestroy
 * then removes the view. The service is only started, never bound.
 */
package com.beldelin.dodo.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.common.AppContext;
import com.beldelin.dodo.notify.EventLogger;
import com.beldelin.dodo.util.FontHelper;
import com.beldelin.dodo.util.ScreenUtils;

public class ProtectEyeNoticeFloatService extends Service {

	private WindowManager windowManager;
	private LayoutParams layoutParams;
	private View floatView;
	private ImageView noticeImage;
	private TextView descText;
	private ImageView closeButton;

	private void initWindow() {

		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		// TYPE_PHONE draws the window above other apps; FLAG_NOT_FOCUSABLE leaves key input and
		// focus with the app underneath.
		layoutParams.type = LayoutParams.TYPE_PHONE;
		layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, which is what
		// updatePosition writes.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;

		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		layoutParams.format = PixelFormat.RGBA_8888;
		windowManager.addView(floatView, layoutParams);

		floatView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rawX = event.getRawX();
				// The status bar height is subtracted so the finger's screen position matches the
				// window's y offset, which the code counts from below the status bar.
				rawY = event.getRawY()
						- ScreenUtils.getStatusBarHeight(AppContext.get());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchAction = MotionEvent.ACTION_DOWN;
					startX = rawX;
					startY = rawY;
					// Touch point inside the view; updatePosition subtracts it so the grabbed spot
					// stays under the finger, e.g. grabbing 30 px from the left edge at raw x 200
					// sets the window x to 170.
					downX = event.getX();
					downY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					touchAction = MotionEvent.ACTION_MOVE;
					updatePosition();
					break;

				case MotionEvent.ACTION_UP:
					touchAction = MotionEvent.ACTION_UP;
					updatePosition();
					downX = downY = 0;
					break;
				}
				// Consuming every event keeps ACTION_MOVE and ACTION_UP arriving after
				// ACTION_DOWN.
				return true;
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent floatingService = new Intent();
				floatingService.setClass(ProtectEyeNoticeFloatService.this,
						ProtectEyeNoticeFloatService.class);
				// Stopping the service leads to onDestroy, which takes the floating view off the
				// screen.
				ProtectEyeNoticeFloatService.this
						.stopService(floatingService);
				EventLogger.getInstance().logEvent(
						AppContext.get(),
						30,
						"\u624b\u52a8\u5173\u95ed\u6d6e\u7a97\u91cd\u590d\u63d0\u9192");
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		floatView = LayoutInflater.from(this).inflate(
				R.layout.notice_floating, null);
		descText = (TextView) floatView.findViewById(R.id.notice_desc);
		closeButton = (ImageView) floatView.findViewById(R.id.close);
		noticeImage = (ImageView) floatView.findViewById(R.id.notice_image);
		noticeImage.setImageResource(R.drawable.ic_launcher);
		FontHelper.showProtectEyeNotice(descText,this);
		// Must run after the views above are found, since it adds floatView to the window and
		// attaches the close listener.
		initWindow();
	}

	// 悬浮球移动效果
	// 触摸点为相当于悬浮球View的坐标
	float downX, downY;
	// 当前手指位置在屏幕上的坐标
	float rawX, rawY;
	int touchAction;

	// 开始触控时在屏幕上的坐标
	float startX, startY;

	final void updatePosition() {
		layoutParams.x = (int) (rawX - downX);
		layoutParams.y = (int) (rawY - downY);
		windowManager.updateViewLayout(floatView, layoutParams);
	}

	@Override
	public void onDestroy() {
		// The view is removed only when both were set up in onCreate.
		if (windowManager != null && floatView != null) {
			windowManager.removeView(floatView);
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
