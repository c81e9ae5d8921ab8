/*
 * Base Activity with static helpers for package info, store, browser, share and system-settings
 * intents, plus instance helpers that find resources by name instead of by generated id. Every
 * activity built on it opens an analytics session in onCreate, logs a page view in each onResume
 * and ends the session in onDestroy, so overrides of these must call super. The by-name lookups go
 * through Resources.getIdentifier, or through reflection for styleables. They return -1, or null
 * for styleables, when the lookup throws. The getDrawable, getColor and string wrappers pass that
 * id straight into the framework call.
 */
package com.calvetec.savior.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.utils.LogHelper;

public abstract class BaseActivity extends Activity {
	private final String TAG = BaseActivity.class.getSimpleName();

	private static final String TYPE_TEXT_PLAIN = "text/plain";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the window's own background, so only the content view paints the screen.
		getWindow().setBackgroundDrawable(null);
		initFlurry();
	}

	/**
	 * Paired with FlurryAgent.onEndSession in onDestroy; both calls use this Activity as the
	 * session context.
	 */
	private void initFlurry() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Returns this package's versionCode, or -1 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		} finally {
			System.gc();
		}
		return versionCode;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the activity. If no app handles the
	 * URL, the error is printed and nothing opens.
	 */
	public static final void openBrowser(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);// ACTION_VIEW
			intent.setData(Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns this package's versionName, or an empty string when the lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		} finally {
			System.gc();
		}
		return versionName;
	}

	public static void openMarketDetails(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="
					+ context.getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a plain-text ACTION_SEND carrying the subject and body. If no handler is installed,
	 * the exception is printed and nothing happens.
	 */
	public static void shareApp(Context context, String title, String msg) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(TYPE_TEXT_PLAIN);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the label of the named package, or returns an empty string when that package is not
	 * installed.
	 */
	public static CharSequence getAppName(Context context, String app) {
		CharSequence name = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationinfo = pm.getApplicationInfo(app, 0);
			name = applicationinfo.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return name;
	}

	/**
	 * Same lookup as getAppName, but for the icon. It returns null when the package is not
	 * installed, so callers must check the result.
	 */
	public static Drawable getAppIcon(Context context, String app) {
		Drawable drawable = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationinfo = pm.getApplicationInfo(app, 0);
			drawable = applicationinfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return drawable;
	}

	@Override
	protected void onDestroy() {
		System.gc();
		// Ends the analytics session opened in onCreate before the activity is torn down.
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		FlurryAgent.onPageView();
		super.onResume();
	}

	public static void switchToAppLauncher(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			// getLaunchIntentForPackage returns null for a package with no launcher activity; in
			// that case nothing is started.
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFroyoOrLater() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
	}

	public static boolean isGingerbreadOrlater() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
	}

	public static boolean isHoneyOrlater() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the system app-details screen for a package, picking the settings component and
	 * argument style by API level. Any failure to start is printed and ignored.
	 */
	public static void showAppDetail(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// API 9 and later take the package as a package: URI. API 8 takes it in a "pkg" extra.
			// Older releases use a different component and extra key.
			if (isGingerbreadOrlater()) {
				intent.setClassName("com.android.settings",
						"com.android.settings.applications.InstalledAppDetails");
				intent.setData(Uri.fromParts("package", packageName, null));
			} else if (isFroyoOrLater()) {
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", packageName);
			} else {
				intent.setComponent(ComponentName
						.unflattenFromString("com.android.settings/.InstalledAppDetails"));
				intent.putExtra("com.android.settings.ApplicationPkgName",
						packageName);
			}
			context.startActivity(intent);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * "Yes" finishes the given activity. "No" has no listener, so it only dismisses the dialog.
	 */
	private static void showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Notice");
		builder.setMessage("Are you sure want to Exit "
				+ BaseActivity.getAppName(activity, activity.getPackageName())
				+ "?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * getIdentifier returns 0 for a name it cannot find, so -1 comes back only if the lookup
	 * itself throws. The same holds for the other find...ByName methods below.
	 */
	public int findColorIdByName(String colorName) {
		int colorId = -1;
		try {
			colorId = getResources().getIdentifier(colorName, "color",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "Color resource '" + colorName
					+ "' not found,please be sure it is exist !");
		}
		return colorId;
	}

	public int findDrawableIdByName(String drawbleName) {
		int resourceId = -1;
		try {
			resourceId = getResources().getIdentifier(drawbleName, "drawable",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper
					.e(TAG, "Drawable resource '" + drawbleName
							+ "' not found,please be sure this drawable is in drawable file");
		}
		return resourceId;
	}

	public int findLayoutIdByName(String layoutName) {
		int resourceId = -1;
		try {
			resourceId = getResources().getIdentifier(layoutName, "layout",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper
					.e(TAG, "Layout resource '" + layoutName
							+ ".xml' not found,please be sure it has been add to your layout folder!");
		}
		return resourceId;
	}

	public static void openRatingPage(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	public int findPluralsId(String stringName) {
		int pluralsId = -1;
		try {
			pluralsId = getResources().getIdentifier(stringName, "plurals",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper
					.e(TAG, "Plurals resource '" + stringName
							+ "' not found,please be sure it has been add to string files!");
		}
		return pluralsId;
	}

	public int findStringIdByName(String stringName) {
		int stringResId = -1;
		try {
			stringResId = getResources().getIdentifier(stringName, "string",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper
					.e(TAG, "String resource '" + stringName
							+ "' not found,please be sure this string is in strings.xml file");
		}
		return stringResId;
	}

	/**
	 * Returns null when the name resolves to no view in the current layout.
	 */
	public View findViewByName(String viewName) {
		int viewId = findViewIdByName(viewName);
		return findViewById(viewId);
	}

	public int findViewIdByName(String viewName) {
		int resourceId = -1;
		try {
			resourceId = getResources().getIdentifier(viewName, "id",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper
					.e(TAG, "Component resource '" + viewName
							+ "' not found,please be sure this component is in your layout file");
		}
		return resourceId;
	}

	/**
	 * The id from findDrawableIdByName is passed on unchecked, so an unknown name makes the
	 * Resources call throw instead of returning null. getColor, getQuantityString, getString and
	 * getText below behave the same way.
	 */
	public Drawable getDrawable(String drawableName) {
		return getResources().getDrawable(findDrawableIdByName(drawableName));
	}

	public int getColor(String colorName) {
		return getResources().getColor(findColorIdByName(colorName));
	}

	public String getQuantityString(String name, int quntity,
			Object... formatArgs) {
		int resId = findPluralsId(name);
		return getResources().getQuantityString(resId, quntity, formatArgs);
	}

	public String getString(String name) {
		int strId = findStringIdByName(name);
		return getString(strId);
	}

	/**
	 * Formats the resolved text with String.format; for example, text "%d apps" with argument 3
	 * gives "3 apps".
	 */
	public String getString(String name, Object... formatArgs) {
		int strId = findStringIdByName(name);
		return String.format(getString(strId), formatArgs);
	}

	public CharSequence getText(String name) {
		int id = findStringIdByName(name);
		return getText(id);
	}

	/**
	 * Reads the named field from this package's R$styleable class. It returns null when the class
	 * or field is missing, so callers must check before use.
	 */
	public int[] findStyleableIdByName(String styleableName) {
		int styleable[] = null;
		try {
			// Styleables are not runtime resources but int[] fields of R.styleable.
			styleable = (int[]) Class.forName(getPackageName() + ".R$styleable")
					.getField(styleableName).get(null);
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "Stylea resource '" + styleableName
					+ "' not found,please be sure it is exist !");
		}
		return styleable;
	}

	public int findStyleByName(String styleName) {
		int styleID = -1;
		try {
			styleID = getResources().getIdentifier(styleName, "style",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper
					.e(TAG, "Style resource '" + styleName
							+ "' not found,please be sure this style is in your layout file");
		}
		return styleID;
	}
}
