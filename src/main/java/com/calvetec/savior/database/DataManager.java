/*
 * Wraps a content-provider table of installed apps behind a process-wide singleton. init(Context)
 * builds the one instance and stores that context's ContentResolver in a static field, after which
 * getInstance() hands the instance out. Each data method runs one query, insert, update or delete
 * against InternetApp.CONTENT_URI_INSTALLED_APP and turns rows into InternetApp objects through
 * InternetApp.formatAppInfo. The provider calls sit inside try blocks that print any exception and
 * fall back to null, false or an empty list. Rows are matched by package_name, and app_state
 * divides them into configured and unconfigured sets.
 */
package com.calvetec.savior.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.calvetec.savior.model.InternetApp;
import com.google.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataManager {

    /**
     * Stays null until init runs, then holds the same object for the life of the process.
     */
    private static DataManager sInstance = null;
    /**
     * Static, so every constructor call overwrites it; a direct new DataManager(context) also
     * changes the resolver the singleton uses.
     */
    private static ContentResolver mResolver = null;

    /**
     * Never creates the instance itself; it throws IllegalArgumentException until init has run at
     * least once.
     */
    public static DataManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException(
                    "You must call init() method before call getInstance()");
        }
        return sInstance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context and return the
     * existing object.
     */
    public static DataManager init(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager(context);
        }
        return sInstance;
    }
    
    /**
     * Projects only package_name and reports whether moveToFirst finds any row; a null cursor or a
     * thrown exception yields false, the same as an empty table.
     */
    public boolean hasInternetApps(){
        boolean has = false;
        try {
            Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP,
                    new String[] {
                        "package_name"
                    }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    has = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return has;
    }
    /**
     * Stores the context's resolver in the static field that every instance reads.
     */
    public DataManager(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * A null projection returns all columns, and only the first row matching the package name is
     * turned into an InternetApp. The result is null for a null or empty name, for no match, or
     * when the query throws.
     */
    public InternetApp queryInternetAppByPkgName(String packageName) {
        InternetApp installAppInfo = null;

        if (!TextUtils.isEmpty(packageName)) {
            try {
                Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP, null,
                        "package_name" + "=?", new String[] {
                            packageName
                        }, null);

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        installAppInfo = InternetApp.formatAppInfo(cursor);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installAppInfo;
    }

    /**
     * @return the stored icon, or null if none is found.
     */
    public Bitmap queryIconByPkgName(String packageName) {
        Bitmap icon = null;

        if (!TextUtils.isEmpty(packageName)) {
            try {
                Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP,
                        new String[] {
                            "icon"
                        }, "package_name" + "=?", new String[] {
                            packageName
                        }, null);

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Index 0 is the icon column because it is the only column projected; the
                        // blob is decoded by ImageUtil.bytesToBitmap.
                        icon = ImageUtil.bytesToBitmap(cursor.getBlob(0));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    /**
     * Only the item's package name is compared, so an item whose other fields differ from the
     * stored row still counts as existing. A null item returns false without querying.
     */
    public boolean isInternetAppExist(InternetApp packInfoItem) {
        boolean isExist = false;

        if (packInfoItem != null) {
            try {
                Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP, new String[] {
                    "package_name"
                }, "package_name" + "=?", new String[] {
                    packInfoItem.getPackageName()
                }, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isExist = true;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isExist;
    }

    /**
     * Success means the provider returned a non-null row Uri; the row's columns come from
     * buildInstalledAppValues. A null item returns false without touching the provider.
     */
    public boolean insertInternetApp(InternetApp packInfoItem) {
        boolean isSuccess = false;

        if (packInfoItem != null) {
            try {
                Uri uri = mResolver.insert(InternetApp.CONTENT_URI_INSTALLED_APP,
                        InternetApp.buildInstalledAppValues(packInfoItem));

                if (uri != null) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * True only when at least one row was removed, so deleting a package that is not stored
     * returns false, just as a failure does.
     */
    public boolean deleteInternetAppByPkgName(String packageName) {
        boolean isSuccess = false;

        if (!TextUtils.isEmpty(packageName)) {
            try {
                int count = mResolver.delete(InternetApp.CONTENT_URI_INSTALLED_APP,
                        "package_name" + "=?", new String[] {
                            packageName
                        });

                if (count > 0) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Every row is read with InternetApp.PROJECTION and sorted by app_name ascending; the list is
     * empty, never null, on failure.
     */
    public List<InternetApp> queryAllInternetApp() {
        List<InternetApp> installAppList = new ArrayList<InternetApp>();
        try {
            Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP,
                    InternetApp.PROJECTION, null, null, "app_name" + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
                    installAppList.add(installAppInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installAppList;
    }

    /**
     * Keeps only rows with app_state 2. For example, rows in states 0, 1, 2 and 3 split as
     * follows: 2 lands here, 0 and 1 go to queryUnConfigApps, and 3 appears only in
     * queryAllInternetApp.
     */
    public List<InternetApp> queryConfigApps() {
        List<InternetApp> configAppsList = new ArrayList<InternetApp>();
        try {
            Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP,
                    InternetApp.PROJECTION,
                    "app_state=2", null,
                    "app_name" + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
                    configAppsList.add(installAppInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return configAppsList;
    }

    /**
     * Keeps rows with app_state 0 or 1, sorted by app_name like the other list queries.
     */
    public List<InternetApp> queryUnConfigApps() {
        List<InternetApp> UnConfigAppsList = new ArrayList<InternetApp>();
        try {
            Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP,
                    InternetApp.PROJECTION,
                    "app_state=1 or app_state=0", null,
                    "app_name" + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
                    UnConfigAppsList.add(installAppInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return UnConfigAppsList;
    }

    /**
     * Substring search: "Map" becomes "%Map%" and matches any app_name that contains it. No sort
     * order is given, so rows come in the provider's default order, and a null or empty name
     * returns an empty list.
     */
    public List<InternetApp> queryInternetAppByAppName(String AppName) {
        List<InternetApp> installAppList = new ArrayList<InternetApp>();
        if (!TextUtils.isEmpty(AppName)) {
            try {
                // The name is bound as an argument so it cannot alter the query.
                Cursor cursor = mResolver.query(InternetApp.CONTENT_URI_INSTALLED_APP,
                        InternetApp.PROJECTION, "app_name" + " like ?", new String[] {
                            "%" + AppName + "%"
                        }, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
                        installAppList.add(installAppInfo);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return installAppList;
    }

    /**
     * Rewrites the row whose package_name matches with all values from buildInstalledAppValues.
     * The result is true when at least one row changed, and a package that is not stored is not
     * inserted, so the call returns false.
     */
    public boolean updateInternetApp(InternetApp installAppInfo) {
        boolean isUpdate = false;
        if (installAppInfo != null) {
            ContentValues values = InternetApp.buildInstalledAppValues(installAppInfo);
            try {
                int rows = mResolver.update(InternetApp.CONTENT_URI_INSTALLED_APP, values,
                        "package_name" + "=?", new String[] {
                            installAppInfo.getPackageName()
                        });
                if (rows > 0) {
                    isUpdate = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isUpdate;
    }
    
    /**
     * The set must not be null, because the iterator is taken outside any try. Each element is
     * updated on its own and the per-item results are discarded, so the caller cannot tell which
     * updates failed.
     */
    public void updateInternetApps(Set<InternetApp> apps){
        Iterator<InternetApp> iterator = apps.iterator();
        while(iterator.hasNext()){
            updateInternetApp(iterator.next());
        }
    }
}
