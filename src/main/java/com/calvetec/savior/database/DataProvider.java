/*
 * A ContentProvider over a single SQLite table of installed apps. A static, lazily created
 * SQLiteOpenHelper is shared by every instance in the process. Query, insert, update and delete
 * pass their arguments straight to that table and then notify the calling URI, so cursors opened
 * through query learn of changes.
 */
package com.calvetec.savior.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calvetec.savior.model.InternetApp;

/**
 * The installed_app table behind InternetApp.CONTENT_URI_INSTALLED_APP, read and written by
 * DataManager.
 */
public class DataProvider extends ContentProvider {
	private static final String TABLE = "installed_app";
	/**
	 * Shared by all provider calls. It is set by init, which onCreate runs before any query or
	 * write.
	 */
	private static SQLiteOpenHelper sHelper;

	/**
	 * One database per process.
	 */
	public static synchronized void init(Context context) {
		if (sHelper == null) {
			// Uses the application context so the helper keeps no reference to a shorter-lived
			// context. The schema is version 1.
			sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "savior.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// package_name is UNIQUE, so inserting a second row for the same package
					// fails.
					db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " package_name TEXT UNIQUE, app_name TEXT, app_state INTEGER DEFAULT 0,"
							+ " icon BLOB, is_update INTEGER DEFAULT 0)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	@Override
	public boolean onCreate() {
		init(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = sHelper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Registers the cursor for the URI that notifyChange uses below, so observers of the
		// cursor reload after writes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory type is returned for every URI.
		return "vnd.android.cursor.dir/vnd.com.easy.battery.saver." + TABLE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = sHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, for example on a duplicate package_name.
		// Null is returned then, and observers are not notified.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row's URI is the table URI with the row id appended.
		return Uri.withAppendedPath(InternetApp.CONTENT_URI_INSTALLED_APP, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = sHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Observers are notified even when no rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = sHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
