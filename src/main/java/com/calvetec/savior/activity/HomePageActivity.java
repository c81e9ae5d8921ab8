/*
 * Hosts a tabbed home screen that runs each screen as a child activity inside one frame. A tab
 * change yields a tab index, which is turned into a broadcast action. The activity's own receiver
 * maps that action to an activity class and a tag, and setActivityView starts or reuses the child
 * under that tag and swaps its window into the main panel. Around this it keeps "new" badges on
 * two tab buttons in step with the plugin and ranking services, lazily inflates static help
 * overlays, and starts and stops analytics and background services across create and destroy.
 * Static members let other screens select tabs, show overlays or close the home screen.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvetec.savior.ads.PSSCenter;
import com.calvetec.savior.ads.RecsysCenter;
import com.calvetec.savior.campaign.CampaignManager;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.CustomTitleActivity;
import com.calvetec.savior.easy.plugin.EasyPluginConfig;
import com.calvetec.savior.easy.plugin.PluginActivity;
import com.calvetec.savior.manager.Config;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.model.Coordinate;
import com.calvetec.savior.view.CheckStateButton;
import com.calvetec.savior.view.OnTabChangeListener;
import com.calvetec.savior.view.TabController;
import com.easy.battery.saver.R;
import com.easy.platform.EasyPluginCenter;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.utils.DensityUtil;
import com.google.utils.LogHelper;
import com.google.utils.NetworkUtil;
import com.telnotra.plugin.tree.recsystem.RecsysNewMarkListener;
import com.task.killer.manage.AndroidRuntime;
import com.task.killer.manage.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePageActivity extends ActivityGroup implements
		View.OnClickListener, RecsysNewMarkListener {
	/**
	 * Tab positions as callers see them. Each index maps to child 2 * index of the tab controller
	 * and to TAB_ACTION_ARRAY[index], so the order of these constants, that array and the tab
	 * buttons must agree.
	 */
	public static final int TAB_INDEX_BATTERY_INFO = 0;
	public static final int TAB_INDEX_OPTIMIZATION = 1;
	public static final int TAB_INDEX_CONSUMPTION = 2;
	public static final int TAB_INDEX_TOOLS = 3;
	public static final int TAB_INDEX_TUTORIALS = 4;
	
	
	/**
	 * Item ids passed to menu.add and matched again in onOptionsItemSelected.
	 */
	private final int MENU_INDEX_QUIT = 0;
	private final int MENU_INDEX_RATING_US = 1;
	private final int MENU_INDEX_TEST = 2;
	private final int MENU_INDEX_SETTING = 3;
	private final int MENU_INDEX_SHARE = 4;
	private final int MENU_INDEX_HELP = 5;
	private final int MENU_INDEX_FAQ = 6;
	private final int MENU_INDEX_TEST_ESTIMATE = 7;
	
	private LocalActivityManager mActivityManager;
	private View mCurrentView;
	private FrameLayout frameLayoutContentView;
	private static TabController mTabController;
	private static String[] keywords = { "Battery", "task killer", "easy",
			"android", "app" };
	/**
	 * Broadcast actions indexed by the TAB_INDEX constants. Each must also be registered in
	 * registerActivityViewReceiver and handled in mBroadcastReceiver, or selecting the tab changes
	 * nothing.
	 */
	private static String[] TAB_ACTION_ARRAY = { "com.calvetec.show.battery.info",
		"com.calvetec.show.optimization",
		"com.calvetec.show.consuming",
		"com.calvetec.show.tools",
		"com.calvetec.show.protection" };
	
	
	/**
	 * Static so other screens can reach the ads container without a reference to this activity;
	 * set in initContentView.
	 */
	public static LinearLayout mAdsLayout;
	private GoogleAnalyticsTracker mTracker;
	
	private EasyPluginCenter mCenter ;
	/**
	 * Only the update callback does work: after a successful plugin list refresh, and only while
	 * isShowNewMark is still true, it stores the badge flag and posts MSG_PLUGIN_NEW, so the
	 * button itself is changed inside mHandler rather than in the callback.
	 */
	private final EasyPluginServiceListener mPluginListener = new EasyPluginServiceListener() {
		
		@Override
		public void onUpdatePluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginList) {
			if(success){
				if(isShowNewMark){
					EasyPluginConfig.SetShowNewMark(getApplicationContext(), true);
					mHandler.sendEmptyMessage(MSG_PLUGIN_NEW);
				}
			}
		}
		
		@Override
		public void onLoadPluginListStart() {
		}
		
		@Override
		public void onLoadPluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginList) {
		}
		
		@Override
		public void onLoadPluginListCanceled() {
		}
		
		@Override
		public void onDownloadIconStart() {
		}
		
		@Override
		public void onDownloadIconCompleted() {
		}
	};
	private CheckStateButton mToolsBtn;
	private CheckStateButton mConsumptionBtn;
	/**
	 * Lazily inflated overlay roots, static so the static helpers can reach them;
	 * recycleStaticView nulls them so a later instance inflates its own stubs.
	 */
	private static View mIndicatorView;
	private static View mNoticeView;
	
	private final int MSG_PLUGIN_NEW = 1;
	/**
	 * Cleared when the user opens the tools tab; from then on a plugin list update in this
	 * instance no longer turns the badge back on.
	 */
	private boolean isShowNewMark = true;
	
	/**
	 * Built with the activity, so it is bound to the main thread's looper and its messages change
	 * views on that thread.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLUGIN_NEW:
				showToolsNewMark();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Set in onCreate and cleared only by finishHome. Static callers treat it as the live home
	 * screen and use it as the context for overlay views.
	 */
	public static HomePageActivity mInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_home);
		// Views must be looked up first, because the tab listener, the badge helpers and
		// setSelectedTab all use the controller and buttons found here.
		initContentView();
		// The receiver is registered before the first action is sent so the battery info screen
		// gets attached. The broadcast is delivered later on the main thread, after
		// mActivityManager below has been set.
		registerActivityViewReceiver();
		mActivityManager = getLocalActivityManager();
		sendBroadcast(new Intent("com.calvetec.show.battery.info"));
		// Moves the controller to the first tab; the frame content itself comes from the broadcast
		// above.
		setSelectedTab(TAB_INDEX_BATTERY_INFO);
		
		mInstance = this;
		
		initGA();
		PSSCenter.startPSService(this);
		
		RecsysCenter.getInstance().onMainActivityCreate(this);
		// The referrer upload waits one second after creation and then runs on the main thread
		// through mHandler.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				CampaignManager.getInstance().tryUploadReferrer(getApplicationContext());
			}
		}, 1000);
		NetworkUtil.init(this);
		
		// Must run before showToolsNewMark, which reads mCenter.
		initPluginCenter();
		showToolsNewMark();
		Config.checkShowRateDiaog(this);
		initFlurry();
		// Shows the ranking badge at start if the service already reports one; later changes
		// arrive through onRankNewMarkStateChanged once the listener is registered below.
		if(RecsysCenter.getInstance().isRankShowNewMark()) {
			showConsumptionNewMark();
		}
		RecsysCenter.getInstance().registerRecsysNewmarkListener(this);
		
		// Runs su asynchronously, only when the task manager reports the phone as rooted.
		if(TaskManager.getInstance().isPhoneRoot()){
			AndroidRuntime.execCmdAsync("su", null);
		}
		
	}
	
	private void initFlurry() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Adds the listener before asking for the asynchronous list update, so the completion callback
	 * reaches mPluginListener.
	 */
	private void initPluginCenter() {
		mCenter = EasyPluginCenter.getInstance();
		mCenter.addEasyPluginServiceListener(mPluginListener);
		mCenter.updatePluginListAsync();
	}
	
	/**
	 * The badge shows only when the plugin center allows it and the stored flag is set; any other
	 * combination removes it, so calling this again after either value changes brings the button
	 * back in step.
	 */
	private void showToolsNewMark(){
		boolean isEnableShow = mCenter.isEnableShowNewmark();
		boolean isShow = EasyPluginConfig.isShowNewMark(getApplicationContext());
		if(isEnableShow && isShow){
			mToolsBtn.showNewMarkIcon();
		}else{
			mToolsBtn.dismissNewMarkIcon();
		}
	}

	/**
	 * Any exception from the tracker is printed and ignored; if getInstance fails, mTracker stays
	 * null, which stopGA checks for.
	 */
	private void initGA() {
		try {
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.startNewSession("UA-XXXXXXXX-X", this);
			mTracker.trackPageView("/main");
			mTracker.setDebug(false);
			mTracker.dispatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends pending hits before ending the session.
	 */
	private void stopGA() {
		if (mTracker != null) {
			mTracker.dispatch();
			mTracker.stopSession();
		}
	}

	/**
	 * Static exit path used by the quit menu item. It acts only on a live instance that is not
	 * already finishing: if the advanced strategy is the current one, it is executed with false
	 * before finishing. Then the overlays are dropped and mInstance is cleared, so a second call
	 * does nothing.
	 */
	public static void finishHome() {
		if(mInstance != null && !mInstance.isFinishing()){
			StrategyManager strategyManager = StrategyManager.getInstance();
			int strategy = strategyManager.getStrategy();
			if(strategy == Strategy.ADVANCED.getValue()){
				strategyManager.executeStragety(strategy, false);
			}
			mInstance.finish();
			recycleStaticView();
			mInstance = null;
		}
	}
	
	/**
	 * Drops the static references to inflated overlays; called from finishHome and onDestroy.
	 */
	private static void recycleStaticView(){
		mIndicatorView = null;
		mNoticeView = null;
	}
	
	@Override
	protected void onResume() {
		FlurryAgent.onPageView();
		super.onResume();
	}
	
	
	/**
	 * Covers the five tab actions plus four actions that open screens without a tab; each must
	 * have a branch in mBroadcastReceiver. Unregistered in onDestroy.
	 */
	private void registerActivityViewReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calvetec.show.consuming");
		intentFilter.addAction("com.calvetec.show.battery.info");
		intentFilter.addAction("com.calvetec.show.optimization");
		intentFilter.addAction("com.calvetec.show.tools");
		intentFilter.addAction("com.calvetec.show.protection");
		intentFilter.addAction("com.calvetec.show.super.power");
		intentFilter.addAction("com.calvetec.generalmode.setting");
		intentFilter.addAction("com.calvetec.intelligentmode.setting");
		intentFilter.addAction("com.calvetec.advanced_setting");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void initContentView() {
		frameLayoutContentView = (FrameLayout) findViewById(R.id.main_panel);
		mTabController = (TabController) findViewById(R.id.tab_controller);
		mTabController.setOnTabChangeListener(mTabChangeListener);
		mToolsBtn = (CheckStateButton) mTabController.findViewById(R.id.tab_tools);
		// Offsets the badge icon on the button 13 dip to the right and 9 dip up, converted to
		// pixels for the current screen density.
		mToolsBtn.setNewPaddingLeft(DensityUtil.dipToPixel(13));
		mToolsBtn.setNewPaddingTop(-DensityUtil.dipToPixel(9));
		mAdsLayout = (LinearLayout) findViewById(R.id.ads_layout);
		mConsumptionBtn= (CheckStateButton) mTabController.findViewById(R.id.tab_consuming);
		mConsumptionBtn.setNewPaddingLeft(DensityUtil.dipToPixel(18));
		mConsumptionBtn.setNewPaddingTop(-DensityUtil.dipToPixel(9));
	}
	
	/**
	 * Inflates the stub once and caches the result. With a null activity and nothing cached it
	 * returns null, which showIndicatorLayout checks for.
	 */
	private static View getIndicatorView(HomePageActivity activity) {
		if (mIndicatorView == null && activity != null) {
			ViewStub indicatorStub = (ViewStub) activity
					.findViewById(R.id.viewstub_indicator_layout);
			mIndicatorView = indicatorStub.inflate();

		}
		return mIndicatorView;
	}
	
	/**
	 * Same caching as getIndicatorView, but the activity must be non-null whenever nothing is
	 * cached yet.
	 */
	private static View getNoticeView(HomePageActivity activity) {
		if (mNoticeView == null) {
			ViewStub noticeStub = (ViewStub) activity
					.findViewById(R.id.viewstub_notice_layout);
			mNoticeView = noticeStub.inflate();
		}
		return mNoticeView;
		
	}
	
	/**
	 * Used by the help menu item and by the indicator overlay's next button.
	 */
	public static void showNoticeLayout(HomePageActivity activity) {
		View mNoticeView = getNoticeView(activity);
		if (mNoticeView != null) {
			mNoticeView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Hides both overlays if they exist and always records that the notice has been shown, even
	 * when neither overlay was visible.
	 */
	public static void hideIndicatorAndNotice(HomePageActivity activity) {
		if (mIndicatorView != null) {
			mIndicatorView.setVisibility(View.INVISIBLE);
		}
		if (mNoticeView != null) {
			mNoticeView.setVisibility(View.INVISIBLE);
		}
		ConfigManager.getInstance().setEverShowNotice(true);
	}

	/**
	 * Both visibility queries return false until the matching stub has been inflated.
	 */
	public static boolean isIndicatorLayotVisible() {
		return mIndicatorView != null
				&& mIndicatorView.getVisibility() == View.VISIBLE;
	}
	
	public static boolean isNoticeLayoutVisible() {
		return mNoticeView != null
				&& mNoticeView.getVisibility() == View.VISIBLE;
	}
	
	private static void layoutImageView(ImageView imageView, Coordinate position) {
		imageView.layout(position.x, position.y, position.x
				+ imageView.getWidth(), position.y + imageView.getHeight());
		imageView.postInvalidate();
	}

	/**
	 * Hides the container while adding views, then shows it. For each index of
	 * Coordinate.INDICATOR_IMAGE_ID it looks up the coordinate under the same Integer key,
	 * skipping missing keys, so a map with keys 0 and 2 adds images 0 and 2 only. The next button
	 * is added last and opens the notice overlay. Views are created with mInstance as context, so
	 * onCreate must have run.
	 */
	public static void showIndicatorLayout(HomePageActivity activity,
			HashMap<Integer, Coordinate> mIndicatorCoordinate) {
		View mIndicatorView = getIndicatorView(activity);
		if (mIndicatorView != null) {
			ViewGroup indicator_layout = (ViewGroup) mIndicatorView
					.findViewById(R.id.indicator_layout);
			indicator_layout.setVisibility(View.INVISIBLE);
			Coordinate mCoordinate;
			for (int i = 0; i < Coordinate.INDICATOR_IMAGE_ID.length; i++) {
				mCoordinate = mIndicatorCoordinate.get(i);
				if (mCoordinate != null) {
					ImageView mIndicator = generateIndicatorImage(mInstance,
							Coordinate.INDICATOR_IMAGE_ID[i], mCoordinate);
					indicator_layout.addView(mIndicator);
				}
			}
			indicator_layout.addView(generateNextBtn(activity, mInstance));
			indicator_layout.setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * Bottom-right button whose click moves from the indicator overlay to the notice overlay.
	 */
	private static Button generateNextBtn(final HomePageActivity activity, Context mContext){
		Button btn = new Button(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
		btn.setLayoutParams(params);
		btn.setBackgroundResource(R.drawable.btn_next);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomePageActivity.showNoticeLayout(activity);
				
			}
		});
		
		return btn;
		
	}

	/**
	 * Places the image through left and top margins in pixels inside a FrameLayout parent: a
	 * Coordinate of (40, 120) puts its top-left corner 40 px from the left and 120 px from the
	 * top.
	 */
	private static ImageView generateIndicatorImage(Context mContext,
			int imgRes, Coordinate position) {
		ImageView mImageView = new ImageView(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(position.x, position.y, 0, 0);
		params.gravity = Gravity.TOP;
		mImageView.setLayoutParams(params);
		mImageView.setImageResource(imgRes);
		return mImageView;
	}

	/**
	 * Opening the tools tab clears the badge: the session flag stops later updates from showing it
	 * again, and the stored flag is reset only if it was set.
	 */
	private void handleToolsBtnClick() {
		isShowNewMark = false;
		boolean isNewMarkShow = EasyPluginConfig.isShowNewMark(getBaseContext());
		if(isNewMarkShow){
			EasyPluginConfig.SetShowNewMark(getBaseContext(), false);
			mToolsBtn.dismissNewMarkIcon();
		}
	}
	
	/**
	 * Runs on each selection change. It broadcasts the tab's action, which the receiver turns into
	 * a screen swap, then clears the badge of the tools tab, or of the consumption tab when the
	 * ranking service still reports one.
	 */
	private final OnTabChangeListener mTabChangeListener = new OnTabChangeListener() {

		@Override
		public void onSelectedTabIndexChanged(int current, int old) {
			// each tab button is followed by a divider child, so tab index = child index / 2
			int realPosition = current / 2;
			// For current = 4, realPosition is 2 and the action sent is TAB_ACTION_ARRAY[2].
			sendBroadcast(new Intent(getActionAtIndex(realPosition)));
			if (realPosition == TAB_INDEX_TOOLS) {
				handleToolsBtnClick();
			}else if(realPosition == TAB_INDEX_CONSUMPTION && RecsysCenter.getInstance().isRankShowNewMark()){
				hideConsumptionNewMark();
			}
		}

	};
	
	/**
	 * The index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
	 */
	private String getActionAtIndex(int index){
		return TAB_ACTION_ARRAY[index];
	}
	
	/**
	 * Turns a tab index into the controller's child index and ignores values outside its children:
	 * position 1 becomes child 2, while -1 becomes -2 and is dropped. Needs mTabController, which
	 * is set in onCreate.
	 */
	public static void setSelectedTab(int position){
		int realPosition = position * 2;
		if(realPosition >= 0 &&  realPosition < mTabController.getChildCount()){
			mTabController.setSelectedIndex(realPosition);
		}
	}

	/**
	 * Shows the child activity registered under tag. The previously visible view is set GONE but
	 * stays in the frame. If an activity already exists for the tag, its decor view is compared
	 * with the one returned after starting: the same view is just made visible again, and a
	 * different one replaces the old view. The last check attaches the view filling the frame if
	 * no branch attached it.
	 */
	private void setActivityView(String tag, Intent intent) {
		IntentContentStrategy mIntentContentStrategy = new IntentContentStrategy(
				tag, intent);
		if (mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		View oldView = null;
		Window oldWindow = null;
		Activity oldActivity = mActivityManager.getActivity(tag);
		if (oldActivity != null) {
			oldWindow = oldActivity.getWindow();
		}
		if (oldWindow != null) {
			oldView = oldWindow.getDecorView();
		}
		mCurrentView = mIntentContentStrategy.getContentView();

		ViewGroup vGroup = (ViewGroup) mCurrentView;
		View child = vGroup.getChildAt(0);
		// Clears any foreground drawable on the child's first view so nothing is drawn over its
		// content.
		if (child instanceof FrameLayout) {
			((FrameLayout) child).setForeground(null);
		}

		if (oldView == null) {
			frameLayoutContentView.addView(mCurrentView);
		} else {
			if (oldView == mCurrentView) {
				oldView.setVisibility(View.VISIBLE);
			} else {
				frameLayoutContentView.removeView(oldView);
				frameLayoutContentView.addView(mCurrentView);
			}
		}
		if (mCurrentView.getParent() == null)
			frameLayoutContentView.addView(mCurrentView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

	}

	/**
	 * Starts or resumes the activity under mTag through the LocalActivityManager, which keeps one
	 * activity per tag, and hands back its decor view ready to attach.
	 */
	private class IntentContentStrategy {

		private final Intent mIntent;
		private final String mTag;

		private IntentContentStrategy(String tag, Intent intent) {
			mTag = tag;
			mIntent = intent;
		}

		public View getContentView() {
			LocalActivityManager manager = getLocalActivityManager();
			Window w = manager.startActivity(mTag, mIntent);
			View decorView = w.getDecorView();
			decorView.setFadingEdgeLength(0);
			if (decorView != null) {
				decorView.setVisibility(View.VISIBLE);
				decorView.setFocusableInTouchMode(true);
				((ViewGroup) decorView)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
			return decorView;
		}
	}

	/**
	 * Back is always consumed: it closes the help overlays if either is showing, and otherwise
	 * shows the quit dialog. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isIndicatorLayotVisible() || isNoticeLayoutVisible()) {
				hideIndicatorAndNotice(mInstance);
			} else {
				PSSCenter.showPSQuitDialog(this);
			}
		} else {
			LogHelper.d("", "--------------KeyDown Test---------------");
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Maps each action to a child activity and a tag from
	 * BaseIntent.ActivityViewIntent.TAG_INTENT, so the same action always reuses the same child;
	 * unlisted actions do nothing. The four non-tab screens get the display type extra
	 * SET_DISPLAY_TYPE_HIDE_BOTTOM, and the two mode settings share one activity class, differing
	 * only in the strategy value passed.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Intent tIntent = null;
			if (action.equals("com.calvetec.show.battery.info")) {
				tIntent = new Intent(HomePageActivity.this,
						MonitoringActivity.class);
				setActivityView(
						BaseIntent.ActivityViewIntent.TAG_INTENT[TAB_INDEX_BATTERY_INFO],
						tIntent);
			} else if (action.equals("com.calvetec.show.optimization")) {
				tIntent = new Intent(HomePageActivity.this,
						OptimizationActivity.class);
				setActivityView(
						BaseIntent.ActivityViewIntent.TAG_INTENT[TAB_INDEX_OPTIMIZATION],
						tIntent);
			} else if (action.equals("com.calvetec.show.consuming")) {
				tIntent = new Intent(HomePageActivity.this,
						ConsumingActivity.class);
				setActivityView(
						BaseIntent.ActivityViewIntent.TAG_INTENT[TAB_INDEX_CONSUMPTION],
						tIntent);
			} else if (action.equals("com.calvetec.show.tools")) {
				tIntent = new Intent(HomePageActivity.this,
						PluginActivity.class);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[TAB_INDEX_TOOLS],
						tIntent);
			}else if (action.equals("com.calvetec.show.protection")) {
				tIntent = new Intent(HomePageActivity.this,
						TutorialsActivity.class);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[TAB_INDEX_TUTORIALS],
						tIntent);
			}else if (action.equals("com.calvetec.show.super.power")) {
				tIntent = new Intent(HomePageActivity.this,
						SuperPowerActivity.class);
				tIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_SUPER_POWER],
						tIntent);
			}else if (action.equals("com.calvetec.generalmode.setting")) {
				tIntent = new Intent(HomePageActivity.this,
						NormalSettingActivity.class);
				tIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				tIntent.putExtra(BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY, Strategy.GENERAL
						.getValue());
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_GENERALMODE_SETTING],
						tIntent);
			}else if (action.equals("com.calvetec.intelligentmode.setting")) {
				tIntent = new Intent(HomePageActivity.this,
						NormalSettingActivity.class);
				tIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				tIntent.putExtra(BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY, Strategy.INTELLIGENT
						.getValue());
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_INTELLIGENTMODE_SETTING],
						tIntent);
			}else if (action.equals("com.calvetec.advanced_setting")) {
				tIntent = new Intent(HomePageActivity.this,
						AdvancedSettingActivity.class);
				tIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_ADVANCED_SETTING],
						tIntent);
			}
		}
	};

	/**
	 * Undoes the registrations made in onCreate; unregisterReceiver throws
	 * IllegalArgumentException if the receiver was never registered.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		RecsysCenter.getInstance().unregisterRecsysNewmarklistener(this);
		mCenter.removeEasyPluginServiceListener(mPluginListener);
		stopGA();
		recycleStaticView();
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	/**
	 * Adds six items in display order; each item id is a MENU_INDEX constant that
	 * onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_INDEX_SHARE, 0, R.string.share).setIcon(
        		R.drawable.ic_menu_share);
		menu.add(0, MENU_INDEX_RATING_US, 0,
				R.string.rating_us).setIcon(R.drawable.ic_menu_rate_us);
		menu.add(0, MENU_INDEX_FAQ, 0, R.string.faq).setIcon(
				R.drawable.ic_menu_faq);
		menu.add(0, MENU_INDEX_QUIT, 0, R.string.quit).setIcon(
                R.drawable.ic_menu_exit);
		menu.add(0, MENU_INDEX_HELP, 0, R.string.help).setIcon(
				R.drawable.ic_menu_help);
		menu.add(0, MENU_INDEX_SETTING, 0, R.string.setting).setIcon(
				R.drawable.ic_menu_setting);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every branch ends by returning the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENU_INDEX_QUIT:
			finishHome();
			break;
		case MENU_INDEX_RATING_US:
			CustomTitleActivity.openRatingPage(getBaseContext(), getPackageName());
			break;
		case MENU_INDEX_TEST:
			Intent testSettingIntent = new Intent(this,
					TestSettingActivity.class);
			testSettingIntent.setAction(Intent.ACTION_VIEW);
			startActivity(testSettingIntent);
			break;
		case MENU_INDEX_SETTING:
			Intent settingIntent = new Intent(this,
					SettingActivity.class);
			settingIntent.setAction(Intent.ACTION_VIEW);
			startActivity(settingIntent);
			break;
		case MENU_INDEX_SHARE:
			SettingActivity.shareApp(getBaseContext());
			break;
		case MENU_INDEX_HELP:
			showNoticeLayout(this);
			break;
		case MENU_INDEX_FAQ:
			Intent intent = new Intent(getBaseContext(), FAQActivity.class);
			startActivity(intent);
			break;
		case MENU_INDEX_TEST_ESTIMATE:
			startActivity(new Intent(this, TestEstimateActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clicks on a view with id btn_ok close both overlays; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			HomePageActivity.hideIndicatorAndNotice(this);
			break;
		}
		
	}

	/**
	 * A new rank badge is not shown while the consumption tab is selected (child index / 2 equals
	 * its tab index), because opening that tab clears it. A false state always removes the badge.
	 */
	@Override
	public void onRankNewMarkStateChanged(boolean show) {
		if(show){
			if(mTabController.getSelectedIndex() / 2 != TAB_INDEX_CONSUMPTION){
				showConsumptionNewMark();
			}
		}else{
			hideConsumptionNewMark();
		}
		
	}

	@Override
	public void onTopsaverNewMarkStateChanged(boolean show) {
		
	}
	
	private void showConsumptionNewMark(){
		mConsumptionBtn.showNewMarkIcon();
	}
	
	private void hideConsumptionNewMark(){
		mConsumptionBtn.dismissNewMarkIcon();
	}

}
