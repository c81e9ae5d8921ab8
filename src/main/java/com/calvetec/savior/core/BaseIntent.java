/*
 * Shared constants: intent extra keys, fixed package names and URLs, and action strings paired
 * with numeric indexes and display tags. The class holds no state and has no methods. Senders and
 * receivers stay in agreement by referring to these same fields.
 */
package com.calvetec.savior.core;

public class BaseIntent {
	public static final String PACKAGE_NAME_MOBO_TASK_KILLER = "com.mobo.task.killer";

	public static final int SET_DISPLAY_TYPE_HIDE_BOTTOM = 1;

	public static final int SET_DISPLAY_TYPE_SHOW_BOTTOM = 0;
	/**
	 * 设置的显示模式
	 */
	public static final String EXTRA_SETTING_DISPLAY_TYPE = "setting.display.type";

	public static String TAG = "Battery Saver";
	public static String KEY = "YOUR_AD_PUBLISHER_ID";

	/**
	 * Extra names written into and read back from Intents. The sending and receiving components
	 * must both use the constant for the value to be found.
	 */
	public static final String EXTRA_PACKAE_NAME = "extra_package_name";

	public static final String EXTRA_ERROR_STRING = "extra_error_string";

	public static final String EXTRA_BRIGHTNESS = "brightness";
	/**
	 * 亮度值
	 */
	public static final String EXTRA_BRIGHTNESS_VALUE = "extra.brightness.value";

	public static final String EXTRA_NORMAL_SET_PREFERENCE_STRATEGY = "normal.set.preference.strategy";
	public static final String EXTRA_ADVANCED_SET_VALUES = "advanced.set.values";

	public static final String EXTRA_LAUNCH_TIME = "extra_launch_time";
	/**
	 * notification click event
	 */
	public static final String EXTRA_NOTIFICATION_ACTION = "extra.notification.action";

	public static final String URL_TOP_APPS = "http://www.top-apps.example/?theme=black&currentpn=com.easy.battery.saver";

	public static final String URL_ABOUT_US = "http://m.app-maker.example";

	public static final String EXTRA_FORCE_START = "extra.service.force.start";

	/**
	 * 启动MTK的Link
	 */
	public static final String MTK_PROMOTION_LINK = "market://details?id="
			+ PACKAGE_NAME_MOBO_TASK_KILLER + "&referrer="
			+ "utm_source%3Dinapp%26utm_medium%3Dbatterysaver%26utm_campaign%3Dpromotion";

	/**
	 * Each ACTION_SHOW_* string is paired with an INDEX_* value from 0 to 8. TAG_INTENT holds one
	 * tag per index in the same order, so TAG_INTENT[INDEX_TOOLS] is "Tools".
	 */
	public static class ActivityViewIntent {

		public final static String ACTION_SHOW_BATTERY_INFO = "com.calvetec.show.battery.info";
		public final static int INDEX_BATTERY_INFO = 0;

		public final static String ACTION_SHOW_OPTIMIZATION = "com.calvetec.show.optimization";
		public final static int INDEX_OPTIMIZATION = 1;

		public final static String ACTION_SHOW_CONSUMING = "com.calvetec.show.consuming";
		public final static int INDEX_CONSUMING = 2;

		public final static String ACTION_SHOW_TOOLS = "com.calvetec.show.tools";
		public final static int INDEX_TOOLS = 3;

		public final static String ACTION_SHOW_TUTORIALS = "com.calvetec.show.protection";
		public final static int INDEX_TUTORIALS = 4;

		public final static String ACTION_SHOW_SUPER_POWER = "com.calvetec.show.super.power";
		public final static int INDEX_SUPER_POWER = 5;

		public final static String ACTION_SHOW_GENERALMODE_SETTING = "com.calvetec.generalmode.setting";
		public final static int INDEX_GENERALMODE_SETTING = 6;

		public final static String ACTION_SHOW_INTELLIGENT_SETTING = "com.calvetec.intelligentmode.setting";
		public final static int INDEX_INTELLIGENTMODE_SETTING = 7;

		public final static String ACTION_SHOW_ADVANCED_SETTING = "com.calvetec.advanced_setting";
		public final static int INDEX_ADVANCED_SETTING = 8;

		/**
		 * Nine entries, indexed by the INDEX_* constants. Adding a screen means adding an action,
		 * the next index and a tag at that position together, or later indexes pick up the wrong
		 * tag.
		 */
		public static final String TAG_INTENT[] = { "BatteryInfo", "Optimization",
				"Consuming", "Tools", "Tutorials", "SuperPower",
				"GeneralmodeSetting", "IntelligentmodeSetting",
				"AdvancedSetting" };
	}
}
