/*
 * Base activity that wraps each screen in a shared layout with a title and a top-apps button.
 * onCreate inflates that layout and finds its views. After that, the setContentView overrides
 * place subclass content inside the content frame instead of replacing the whole window. The
 * button's visibility, new-mark icon and count are recomputed by refreshTopAppBtnState on resume,
 * on RecsysCenter callbacks and on connectivity broadcasts. The listeners and receiver registered
 * in onCreate are released in onDestroy.
 */
package com.calvetec.savior.core;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.savior.ads.RecsysCenter;
import com.calvetec.savior.view.TopSaverButton;
import com.easy.battery.saver.R;
import com.easy.platform.util.apk.ApkUtil;
import com.telnotra.plugin.tree.recsystem.RecsysNewMarkListener;
import com.telnotra.plugin.tree.recsystem.TopSaverListener;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.telnotra.plugin.utils.NetworkHelper;

public class CustomTitleActivity extends BaseActivity implements View.OnClickListener,RecsysNewMarkListener,TopSaverListener {

	public static final String TAG = CustomTitleActivity.class.getSimpleName();
	
	private FrameLayout contentFrameLayout;
	private TextView mTitleTextView;
	
	private TopSaverButton mTopAppsBtn;
	
	private final View.OnClickListener mTopAppsOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RecsysCenter.getInstance().onTopsaverBtnClick(CustomTitleActivity.this);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Calls super.setContentView because this class's own override writes into
		// contentFrameLayout, which is still null here. Subclasses must call setContentView only
		// after super.onCreate has run.
		super.setContentView(R.layout.custom_title);

		initContentView();
		RecsysCenter.getInstance().registerRecsysNewmarkListener(this);
		RecsysCenter.getInstance().registerTopsaverListener(this);
		registerNetworkStateReceiver();
	}

	private void initContentView() {
		contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		mTitleTextView = (TextView) findViewById(R.id.customTitle);
		
		
		mTopAppsBtn = (TopSaverButton) findViewById(R.id.btn_top_apps);
		mTopAppsBtn.setOnClickListener(mTopAppsOnClickListener);
	}

	@Override
	protected void onDestroy() {
		unRegisterNetworkStateReceiver();
		RecsysCenter.getInstance().unregisterRecsysNewmarklistener(this);
		RecsysCenter.getInstance().unRegisterTopsaverListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Recomputed on every resume because onPause hides the new-mark icon, and network or
		// install state may have changed in the meantime.
		refreshTopAppBtnState();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mTopAppsBtn.dismissNewMarkIcon();
		super.onPause();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Clears the frame first, so each call replaces earlier content rather than stacking it.
		// onContentChanged is then called, as Activity itself does after content is set.
		contentFrameLayout.removeAllViews();
		View.inflate(this, layoutResID, contentFrameLayout);
		onContentChanged();
	}

	@Override
	public void setContentView(View view) {
		contentFrameLayout.removeAllViews();
		contentFrameLayout.addView(view);
		onContentChanged();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentFrameLayout.removeAllViews();
		contentFrameLayout.addView(view, params);
		onContentChanged();
	}

	public void setContentBackgroundColor(int color) {
		contentFrameLayout.setBackgroundColor(color);
	}
	
	public void setBackgroundDrawable(Drawable d) {
		contentFrameLayout.setBackgroundDrawable(d);
	}
	
	@SuppressWarnings("deprecation")
	public void setContentBackgroundResource(int resid) {
		contentFrameLayout.setBackgroundResource(resid);
	}
	
	public void setCustomTitle(int id){
		mTitleTextView.setText(getResources().getString(id));
	}
	public void showToast(int resID, int time) {
		Toast.makeText(CustomTitleActivity.this, resID, time).show();
	}
	
    /**
     * Does not call super.onKeyDown, so Activity's default key handling there is skipped for every
     * key. Returning false reports the event as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        return false;
    }
    
    /**
     * Opens a market link in a new task, which is required when context is not an activity. A
     * missing handler is only logged, and System.gc() runs in every case.
     */
    public static void openMTKPromotionLink(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.mobo.task.killer&referrer=utm_source%3Dinapp%26utm_medium%3Dbatterysaver%26utm_campaign%3Dpromotion"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
	    } finally {
			System.gc();
		}
	}

	/**
	 * Left empty; the top-apps button uses mTopAppsOnClickListener instead.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTopsaverNewMarkStateChanged(boolean newMarkShown) {
		refreshTopAppBtnState();
	}

	@Override
	public void onRankNewMarkStateChanged(boolean newMarkShown) {
		
		
	}
	
	/**
	 * With no network, the prepared entry is not requested and the button is hidden. With a
	 * network, the new mark shows only if RecsysCenter reports something new and the package is
	 * not installed, and the number shows exactly when the package is not installed. For example,
	 * a new but installed entry gives a visible button with neither mark nor number.
	 */
	private void refreshTopAppBtnState() {
		TopSaver preparedTopsaver = null;
		boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(CustomTitleActivity.this);
		if (isNetworkAvailable) {
			preparedTopsaver = RecsysCenter.getInstance().getPreparedTopsaver();
		}
		if (preparedTopsaver != null) {
			mTopAppsBtn.setVisibility(View.VISIBLE);
			final boolean installed = ApkUtil.isInstalled(CustomTitleActivity.this, preparedTopsaver.getPackageName());
			if (RecsysCenter.getInstance().hasNewTopsaver() && !installed) {
				mTopAppsBtn.showNewMarkIcon();
			} else {
				mTopAppsBtn.dismissNewMarkIcon();
			}
			if (!installed) {
				mTopAppsBtn.showNum();
			} else {
				mTopAppsBtn.hideNum();
			}
		} else {
			mTopAppsBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNewTopsaverApplied(TopSaver topsaver) {
		refreshTopAppBtnState();
	}
	
	private void registerNetworkStateReceiver() {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, intentFilter);
	}

	private void unRegisterNetworkStateReceiver() {
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	/**
	 * Registered in onCreate for CONNECTIVITY_ACTION only, so every delivery refreshes the button.
	 * The field is initialised at construction, before registration uses it.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				refreshTopAppBtnState();
			}
		}
	};
}
