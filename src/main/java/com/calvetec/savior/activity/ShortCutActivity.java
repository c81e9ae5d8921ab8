/*
 * Serves two roles: it answers a launcher's request to create a shortcut, and when started from
 * that shortcut it plays an animation next to the icon's on-screen bounds while a background task
 * terminates processes, then shows the memory released. A Handler chains the steps:
 * onAttachedToWindow queues the show message, the end of the scale animation starts CleanTask, and
 * CleanTask's result starts a widening animation whose finish queues the exit.
 * createCleanerShortcut installs the shortcut by broadcast unless a launcher favorites query
 * already finds one with the app's name.
 */
package com.calvetec.savior.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvetec.savior.view.AutoScaleXView;
import com.easy.battery.saver.R;
import com.google.utils.Formater;
import com.task.killer.manage.TaskManager;
import com.task.killer.model.KillReport;

@SuppressLint("NewApi")
public class ShortCutActivity extends Activity {
	private static final int MESSAGE_FINISH = 0;
	private static final int MESSAGE_SHOW_SHORTCUT = 1;

	/**
	 * Set in onCreate from which half of the screen holds the shortcut icon.
	 */
	private enum Direction {
		RIGHT, LEFT
	};

	private RelativeLayout mShortcut;
	private AutoScaleXView mBackImageView;
	private ImageView mRoateImageView;
	private TextView mResultView;
	private Rect mRect;
	private RelativeLayout mFrameLayout;
	private Direction mDirection;

	/**
	 * Created during activity construction on the main thread, so its messages and the UI work in
	 * them run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW_SHORTCUT:
				// The shortcut view was added invisible in onCreate and is only revealed when this
				// animation starts.
				mShortcut.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(
						getBaseContext(), R.anim.scale_anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Cleaning starts only after the scale-in animation ends, so the rotate
						// animation in CleanTask plays on a fully shown view.
						CleanTask cleanTask = new CleanTask();
						cleanTask.execute();
					}
				});
				mShortcut.startAnimation(anim);
				break;
			case MESSAGE_FINISH:
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null
				&& Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			setResult(RESULT_OK, getShortcutIntent(this));
			finish();
		} else {
			setContentView(R.layout.activity_animation);

			// getSourceBounds needs API level 7 (ECLAIR_MR1); older platforms, and launches that
			// carry no bounds, close at once.
			if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {

				mRect = intent.getSourceBounds();
				if (mRect == null) {
					finish();
				} else {

					LayoutInflater inflater = getLayoutInflater();
					mFrameLayout = (RelativeLayout) findViewById(R.id.anim_content);
					mShortcut = (RelativeLayout) inflater.inflate(
							R.layout.animation_shotcut, null);
					mBackImageView = (AutoScaleXView) mShortcut
							.findViewById(R.id.clean_back);
					mRoateImageView = (ImageView) mShortcut
							.findViewById(R.id.clean_rotate);
					mResultView = (TextView) mShortcut.findViewById(R.id.text);
					mResultView.setVisibility(View.GONE);
					mShortcut.setVisibility(View.INVISIBLE);

					Display dis = getWindowManager().getDefaultDisplay();
					int width = dis.getWidth();

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// Lifts the view by a quarter of the icon's height: for top 400 and bottom 480
					// the height is 80, so topMargin is 400 - 20 = 380.
					lp.topMargin = mRect.top - (mRect.bottom - mRect.top) / 4;
					// With a display width of 1080, an icon at left 100 is in the left half, so
					// the view is placed at leftMargin 100. An icon at left 800 with right 900 is
					// right-aligned with rightMargin 1080 - 900 = 180.
					if (mRect.left < width / 2) {
						mDirection = Direction.RIGHT;
						lp.leftMargin = mRect.left;
					} else {
						mDirection = Direction.LEFT;
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lp.rightMargin = width - mRect.right;
					}

					mFrameLayout.addView(mShortcut, lp);
				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Waits 500 ms after the window attaches before revealing the shortcut and starting the
		// animation chain.
		mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SHORTCUT, 500);
	}

	public static void createCleanerShortcut(Context context) {
		// Skips the broadcast when the launcher already lists a favorite with this app's name, to
		// avoid adding a second copy.
		if (hasShortcut(context)) {
			return;
		}

		context.sendBroadcast(getShortcutIntent(context));
	}

	private static Intent getShortcutIntent(Context context) {
		// The inner intent reopens this activity in a new task kept out of recents. The outer
		// intent carries the icon, name and duplicate=false for the launcher's install action.
		Intent actionIntent = new Intent();
		actionIntent.setComponent(new ComponentName(context.getPackageName(),
				ShortCutActivity.class.getName()));
		actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		Intent intent = new Intent();
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.shortcut_proc_clean);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		return intent;
	}

	private static boolean hasShortcut(Context context) {
		boolean result = false;
		ContentResolver cr = context.getContentResolver();
		Uri CONTENT_URI = null;
		// Below FROYO the query targets the older launcher's settings authority, otherwise the
		// launcher2 one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			CONTENT_URI = Uri
					.parse("content://com.android.launcher.settings/favorites?notify=true");
		} else {
			CONTENT_URI = Uri
					.parse("content://com.android.launcher2.settings/favorites?notify=true");
		}
		Cursor c = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?",
				new String[] { context.getString(R.string.app_name).trim() },
				null);

		// A null cursor, such as from a missing provider, counts as no shortcut, so
		// createCleanerShortcut then broadcasts the install.
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}

			c.close();
		}

		return result;
	}

	private class CleanTask extends
			AsyncTask<Void, Void, KillReport> {

		@Override
		protected void onPreExecute() {
			Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_anim);
			mRoateImageView.startAnimation(anim);
		}

		@Override
		protected KillReport doInBackground(Void... params) {
			// When TaskManager refuses, null is returned, and onPostExecute shows the "too
			// frequent" tip instead of a memory figure.
			if (TaskManager.getInstance().allowToKillProcess()) {
				return TaskManager.getInstance().oneKeyTerminate();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final KillReport killReport) {
			mRoateImageView.clearAnimation();
			// The listener is set before the scale starts, so onScaleFinish is not missed; it
			// shows the result text and then closes the activity 2 seconds later.
			mBackImageView.setScaleListener(new AutoScaleXView.ScaleListener() {

				@Override
				public void onScaleFinish() {
					mResultView.setVisibility(View.VISIBLE);

					if (killReport == null) {
						mResultView.setText(getString(R.string.tips_kill_too_frequency));
					} else {
						mResultView.setText(getString(R.string.tips_kill_result, Formater.formatFileSize(killReport.getReleaseMemory())));
					}

					mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 2000);
				}

				@Override
				public void onScaleBegin() {
				}

			});
			// Widens the back view to 80% of the display width, for example 1080 becomes 864.
			mBackImageView.startScaleToX(
					(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
		}
	}
}
