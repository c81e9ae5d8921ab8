/*
 * Holds one network-using app's package, label, icon bitmap, state and update flag, and converts
 * it to and from rows of the installed_app content URI. Rows are read with formatAppInfo and
 * written with buildInstalledAppValues. An instance built from a package name alone has no label
 * or icon until loadNameAndIconSync runs. Equality and hashing use the package name only, so sets
 * and lists treat two objects for the same package as one app.
 */
package com.calvetec.savior.model;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.utils.ImageUtil;

import java.io.ByteArrayOutputStream;

/**
 * One installed app that uses the network, as a row of DataProvider's installed_app table.
 * App state: 0 ask on launch, 1 ignore, 2 reconnect for it.
 */
public class InternetApp {
	public static final Uri CONTENT_URI_INSTALLED_APP = Uri
			.parse("content://com.easy.battery.saver.dataprovider/installed_app");
	/**
	 * formatAppInfo looks these columns up by name and throws if the cursor lacks any of them.
	 */
	public static final String[] PROJECTION = { "package_name", "app_name", "app_state", "icon", "is_update" };

	private final String mPackageName;
	private String mAppName;
	private Bitmap mIcon;
	private int mAppState;
	private boolean mIsUpdate;

	public InternetApp(String packageName) {
		mPackageName = packageName;
	}

	public InternetApp(String packageName, PackageManager pm) {
		this(packageName);
		try {
			// Falls back to the package name when the package is not installed, so an uninstalled
			// app still gets a name.
			mAppName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			mAppName = packageName;
		}
	}

	public static InternetApp createLocalAppInfo(PackageInfo packageInfo) {
		// Only the package name is taken. The name and icon stay null, and the state stays 0.
		return new InternetApp(packageInfo.packageName);
	}

	public void loadNameAndIconSync(PackageManager pm) {
		try {
			ApplicationInfo info = pm.getApplicationInfo(mPackageName, 0);
			mAppName = info.loadLabel(pm).toString();
			Drawable icon = info.loadIcon(pm);
			// Drawables without an intrinsic size report -1, so the size is clamped to at least 1
			// pixel, since createBitmap rejects zero or negative sizes.
			int width = Math.max(1, icon.getIntrinsicWidth());
			int height = Math.max(1, icon.getIntrinsicHeight());
			mIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Bounds must be set before draw, or the drawable paints into its default empty
			// rectangle.
			icon.setBounds(0, 0, width, height);
			icon.draw(new Canvas(mIcon));
		} catch (PackageManager.NameNotFoundException e) {
			// When the package is missing, the earlier name and icon are kept.
			e.printStackTrace();
		}
	}

	public static InternetApp formatAppInfo(Cursor cursor) {
		InternetApp app = new InternetApp(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
		app.mAppName = cursor.getString(cursor.getColumnIndexOrThrow("app_name"));
		app.mAppState = cursor.getInt(cursor.getColumnIndexOrThrow("app_state"));
		// Decodes the bytes that buildInstalledAppValues stored.
		app.mIcon = ImageUtil.bytesToBitmap(cursor.getBlob(cursor.getColumnIndexOrThrow("icon")));
		// Stored as an integer, and any non-zero value reads as true.
		app.mIsUpdate = cursor.getInt(cursor.getColumnIndexOrThrow("is_update")) != 0;
		return app;
	}

	/**
	 * Name and icon go in only when loaded, so an update never blanks them.
	 */
	public static ContentValues buildInstalledAppValues(InternetApp app) {
		ContentValues values = new ContentValues();
		values.put("package_name", app.mPackageName);
		values.put("app_state", app.mAppState);
		values.put("is_update", app.mIsUpdate ? 1 : 0);
		if (app.mAppName != null) {
			values.put("app_name", app.mAppName);
		}
		if (app.mIcon != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 does not change the bytes.
			app.mIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
			values.put("icon", out.toByteArray());
		}
		return values;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getAppName() {
		return mAppName;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public int getAppState() {
		return mAppState;
	}

	public void setAppState(int appState) {
		mAppState = appState;
	}

	public void setUpdate(boolean isUpdate) {
		mIsUpdate = isUpdate;
	}

	@Override
	public boolean equals(Object o) {
		// Matches hashCode: both use the package name alone, whatever the name, icon or state.
		return o instanceof InternetApp && mPackageName.equals(((InternetApp) o).mPackageName);
	}

	@Override
	public int hashCode() {
		return mPackageName.hashCode();
	}
}
