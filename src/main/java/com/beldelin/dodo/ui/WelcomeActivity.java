/*
 * Two-page welcome guide that runs a PreloadTask alongside it and opens the home page once the
 * user reaches the last page and loading is done, whichever comes second. loader being null marks
 * loading as done, and pendingFinish records that the last page was reached first.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.calvetec.savior.activity.HomePageActivity;
import com.easy.battery.saver.R;

import java.util.ArrayList;

/**
 * 为引导页对应的Activity
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PreloadListener {

	private ViewPager pager;
	private WelcomePagerAdapter pagerAdapter;
	private View page1, page2;
	private ArrayList pages;
	/**
	 * Set when the last page is reached before loading ends; onLoaded then opens the home page.
	 */
	private boolean pendingFinish = false;
	private PreloadTask loader;

	private void initPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.welocome_view01, null);
		// Both pages are inflated from the same layout.
		page2 = inflater.inflate(R.layout.welocome_view01, null);

		pager = (ViewPager) findViewById(R.id.viewPager);
		pages = new ArrayList<View>();
		pages.add(page1);
		pages.add(page2);
		pagerAdapter = new WelcomePagerAdapter(this, pages);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(pagerAdapter);
	}

	private void goToMain() {
		Intent intent = new Intent(this, HomePageActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		loader = new PreloadTask(getApplicationContext());
		loader.setListener(this);
		loader.execute();
		initPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			// Detaches this activity from the task so its listener is cleared when the screen goes
			// away.
			loader.setListener(null);
			loader = null;
		}
	}

	@Override
	public void onLoaded() {
		// Clearing loader is what tells onPageSelected that loading has finished.
		if (loader != null) {
			loader.setListener(null);
			loader = null;
		}
		if (pendingFinish) {
			goToMain();
		}
	}

	@Override
	public void onPageSelected(int index) {
		// With two pages, index 1 is the last page.
		if (index == pages.size() - 1) {
			if (loader == null) {
				goToMain();
			} else {
				pendingFinish = true;
			}
		}
	}
}
