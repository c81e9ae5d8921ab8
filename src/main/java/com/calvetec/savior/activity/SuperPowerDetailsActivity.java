/*
 * Lists apps with configured ones before unconfigured ones, behind a fixed placeholder item, and
 * lets the user flip each app's state. Tapped apps are flipped in memory and gathered in
 * mChangedApp. Apply hands that set to UpdateTask, which writes it through DataManager off the
 * main thread behind a progress dialog and then finishes. Cancel finishes without writing.
 */
package com.calvetec.savior.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.model.InternetApp;
import com.calvetec.savior.utils.ActivityJumpHelper;
import com.easy.battery.saver.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperPowerDetailsActivity extends BaseActivity implements View.OnClickListener{

		private ListView mConfigureListView;

		/**
		 * Static placeholder kept first in the list; item clicks compare its package name to skip
		 * it, and every screen reuses this one instance.
		 */
		private static InternetApp mInternetAppTextItem = new InternetApp("111111.111111");
		private DataManager mDataManager;
		/**
		 * Apps tapped since the screen opened; an app tapped twice stays in the set even after its
		 * state flips back.
		 */
		private HashSet<InternetApp> mChangedApp = new HashSet<InternetApp>();
		private WhiteListAdapter mAppsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

    private void initView(){
    	setContentView(R.layout.configure_details);
    	TextView mDetailsTiltle = (TextView)findViewById(R.id.setting_title);
    	mDetailsTiltle.setText(R.string.configiured_apps);
    	mConfigureListView = (ListView)findViewById(R.id.configured_app);
    	mConfigureListView.setCacheColorHint(0);

    	mDataManager = DataManager.getInstance();
    	List<InternetApp> mConfigureApps = mDataManager.queryConfigApps(); //已禁止应用
    	List<InternetApp> mUnConfiguredApps = mDataManager.queryUnConfigApps(); //允许应用
    	//将允许应用放置在已禁止应用之后
    	List<InternetApp> mAllList = mergeList(mConfigureApps,mUnConfiguredApps);
    	mAppsAdapter = new WhiteListAdapter(this, mAllList);

    	mConfigureListView.setAdapter(mAppsAdapter);
    	mConfigureListView.setOnItemClickListener(new MyListener());

    }

    /**
     * Builds a new list, leaving the query results unchanged: two configured and three
     * unconfigured apps give six rows, placeholder first.
     */
    private static List<InternetApp> mergeList(List<InternetApp> configuredApps,
    		List<InternetApp> unConfigureApps){

    	List<InternetApp> mAllList = new ArrayList<InternetApp>();
    	mAllList.add(mInternetAppTextItem);
    	mAllList.addAll(configuredApps);
    	mAllList.addAll(unConfigureApps);

    	return mAllList;
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // If SUPER is the current strategy, back first jumps to the super power settings screen;
	    // the key still goes to the base class either way.
	    if (keyCode == android.view.KeyEvent.KEYCODE_BACK){
	    	int strategy = StrategyManager.getInstance().getStrategy();
			if (strategy == Strategy.SUPER.getValue()) {//当前策略是否采用超强待机
				ActivityJumpHelper.showSelectedActivity(this,"com.calvetec.show.super.power");
			}
	    }

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_apply:
			new UpdateTask().execute(mChangedApp);
			break;

		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}

	}

	private void onTaskOver() {
		finish();
	}

	private class UpdateTask extends AsyncTask<Set<InternetApp>, Void, Long> {

		private ProgressDialog mProgressDialog;

		@Override
		protected Long doInBackground(Set<InternetApp>... params) {
			// Nothing is written when no set is passed; the Long result is always null and never
			// read.
			if (params != null && params.length >= 1) {
				mDataManager.updateInternetApps(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long useTime) {
			// Dialog errors are only printed, so the screen still finishes after the write.
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			onTaskOver();
		}

		@Override
		protected void onPreExecute() {
			try {
				mProgressDialog = new ProgressDialog(SuperPowerDetailsActivity.this);
				mProgressDialog.setMessage(getString(R.string.saving_changes));
				// Not cancelable, so the dialog cannot be dismissed before the write ends.
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View contextView,
				int position, long id) {
			InternetApp mInternetApp = (InternetApp)parent.getItemAtPosition(position);
			// Skips the placeholder. State 2 becomes 0 and any other state becomes 2, so 1 goes to
			// 2 and then to 0 on a second tap.
			if(!"111111.111111".equals(mInternetApp.getPackageName())){
				if(mInternetApp.getAppState() == 2){
					mInternetApp.setAppState(0);
				}
				else{
					mInternetApp.setAppState(2);
				}
				// Redraws the tapped row in place, then records the app for Apply.
				mAppsAdapter.updateItem(contextView, mInternetApp);
				mChangedApp.add(mInternetApp);
			}

		}

	}

}
