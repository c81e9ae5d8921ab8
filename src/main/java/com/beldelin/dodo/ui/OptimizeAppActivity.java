/*
 * Shows the running apps held by the shared scanner's cache as a list, lets the user clean the
 * checked ones, and returns the number cleaned to the caller. onCreate takes the cache from the
 * static OptimizeActivity.scanner and finishes at once when no scan exists. onResume redraws and
 * then subscribes to cache changes, and onPause unsubscribes, so the list and button only follow
 * changes while the screen is in front. The clean button calls cleanRunningApps, which adds the
 * checked count to killedCount and starts a ScanRunningAppsTask, or just closes when nothing is
 * checked; finish then hands the total back as the kill_app_count extra.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.easy.battery.saver.R;
import com.beldelin.dodo.model.RunningAppsManager;
import com.beldelin.dodo.optimize.OptimizeListener;
import com.beldelin.dodo.optimize.RunningAppsChangeEvent;
import com.beldelin.dodo.optimize.apps.RunningAppsCache;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.util.StatsTracker;
import com.beldelin.logging.Logger;

import java.util.List;

/**
 * 手机一键加速
 */
public class OptimizeAppActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		TitleButtonListener, OptimizeListener {
	RunningAppsCache runningAppsCache;
	/**
	 * Taken once in onCreate; onItemClick indexes it directly by list position.
	 */
	List apps;
	LayoutInflater inflater;
	private ListView listView;
	RunningAppsAdapter adapter;
	Button cleanButton;
	/**
	 * Running total across every clean press on this screen, so two presses with 3 and then 2 apps
	 * checked report 5.
	 */
	private int killedCount;

	private void initTitleBar() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(R.string.running_apps);
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setRightIcon(R.drawable.white_list_normal);
		titleView.setTitleButtonClickListener(this);
	}

	private void cleanRunningApps() {
		int count = runningAppsCache.getCheckedCount();
		if (count > 0) {
			// The count is added when the button is pressed, before the task runs, so it is the
			// number checked at click time.
			killedCount += count;
			new ScanRunningAppsTask(this).execute();
		} else {
			// With nothing checked the button shows the back label (see refreshCleanButton), so
			// pressing it closes the screen.
			finish();
		}
	}

	/**
	 * With 3 apps checked the label becomes the clean_up_now text followed by "(3)"; with 0 it
	 * switches to the back label, while the background is the same in both cases.
	 */
	final void refreshCleanButton() {
		final int count = runningAppsCache.getCheckedCount();
		if (count > 0) {
			cleanButton.setText(String.format("%s(%d)", getString(R.string.clean_up_now), count));
			cleanButton.setBackgroundResource(R.drawable.btn_selector);
		} else {
			cleanButton.setText(R.string.back);
			cleanButton.setBackgroundResource(R.drawable.btn_selector);
		}
	}

	@Override
	public void onAppsChanged(RunningAppsChangeEvent event) {
		adapter.notifyDataSetChanged();
		refreshCleanButton();
	}

	@Override
	public void finish() {
		// A result is set only after something was cleaned; otherwise the caller receives the
		// activity's default result and no count.
		if (killedCount > 0) {
			Intent data = new Intent();
			data.putExtra("kill_app_count", killedCount);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	@Override
	public void onScanComplete() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code used when opening WhiteListActivity in onRightButtonClick; a
		// confirmed change is flagged on the cache.
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			runningAppsCache.setWhiteListChanged(true);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.optimize_btn) {
			cleanRunningApps();
			StatsTracker.logEvent(true, "button_cleanapp");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the scanner is null the activity finishes and none of the fields below are
		// assigned.
		if (OptimizeActivity.scanner == null) {
			Logger.d("OptimizeAppActivity", "Running apps has not scanned!");
			finish();
		} else {
			runningAppsCache = OptimizeActivity.scanner.getRunningAppsCache();
			apps = runningAppsCache.getApps();
			inflater = LayoutInflater.from(this);
			setContentView(R.layout.activity_optimizer_runingapp);
			initTitleBar();
			cleanButton = (Button) findViewById(R.id.optimize_btn);
			listView = (ListView) findViewById(R.id.list);
			cleanButton.setOnClickListener(this);
			adapter = new RunningAppsAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside apps are ignored.
		if (position >= 0 && position < apps.size()) {
			RunningAppsManager app = (RunningAppsManager) apps.get(position);
			switchToAppLauncher(this, app.packageName);
		}
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		runningAppsCache.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cache itself serves as the change event; redrawing first picks up anything that
		// changed while paused, before the listener is added again.
		onAppsChanged(runningAppsCache);
		runningAppsCache.addListener(this);
	}

	@Override
	public void onRightButtonClick(View v) {
		StatsTracker.logEvent(true, "submenu_whitelist");
		startActivityForResult(new Intent(this, WhiteListActivity.class), 10001);
		overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
	}
}
