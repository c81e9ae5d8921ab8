/*
 * Finds installed packages that request the INTERNET permission and stores them as InternetApp
 * records through DataManager. scanInstalledApp starts a background task that reads the package
 * list. filterUserInstallAppList then drops packages without the permission, and drops this app
 * itself, and gives each kept app a starting state from DEFAULT_INTERNET_APPS. Each kept app then
 * gets its name and icon loaded and its record updated or inserted. An optional listener hears the
 * start, each step and the final list on the main thread, and a finished scan is recorded in
 * ConfigManager, which shouldScan reads.
 */
package com.calvetec.savior.manager;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.model.InternetApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ContextWrapper so the scan can call getPackageManager and getPackageName on the wrapped
 * Context.
 */
public class LocalAppScaner extends ContextWrapper {

    /** 默认允许联网的应用 */
    public static final String DEFAULT_INTERNET_APPS[] = {
            "com.google.android.location",
            "com.android.contacts",
            "com.android.phone",
            "com.android.browser",
            "com.android.settings",
            "com.google.android.street",
            "com.google.android.apps.maps",
            "com.android.email",
            "com.android.vending", // Google Play Store
    };
    
    public static interface LocalAppScanListener {

        public void onScanBegin();

        public void onScanningApp(final InternetApp app, final int current, final int total);

        public void onScanComplete(final List<InternetApp> appList);
    }

    /**
     * Read by the task's main-thread callbacks and by the filter step; null means no progress is
     * reported. Set it before scanInstalledApp, because onScanBegin fires as soon as the task
     * starts.
     */
    private LocalAppScanListener mScanListener;

    public void setScanListener(LocalAppScanListener l) {
        mScanListener = l;
    }

    public LocalAppScaner(Context context) {
        super(context);
    }

    /**
     * Each call builds and runs a new task, so two calls run two scans that both write to
     * DataManager.
     */
    public void scanInstalledApp() {
        ScanTask scanTask = new ScanTask();
        scanTask.execute();
    }

    /**
     * True when no scan has finished yet or the store holds no apps, so an emptied store triggers
     * a rescan even after a finished scan.
     */
    public boolean shouldScan() {
        boolean shouldScan = false;
        ConfigManager configManager = ConfigManager.getInstance();
        DataManager dataManager = DataManager.getInstance();
        boolean hasApps = dataManager.hasInternetApps();
        if (!configManager.isEverScanApp() || !hasApps) {
            shouldScan = true;
        }
        return shouldScan;
    }

    /**
     * Returns what earlier scans saved, not the current list of installed packages.
     */
    public List<InternetApp> getInstalledApps() {
        DataManager dataManager = DataManager.getInstance();
        return dataManager.queryAllInternetApp();
    }

    /**
     * Carries one progress step from the worker thread to onProgressUpdate.
     */
    private class UpdateItem {

        public InternetApp mInstalledApp;

        public int mCurrent;

        public int mTotal;

    }

    private class ScanTask extends AsyncTask<Void, UpdateItem, List<InternetApp>> {

        /**
         * Runs on the worker thread. Each kept app can be reported twice: once from the filter,
         * with a zero-based index over every installed package, and again here with a one-based
         * index over the kept apps only. With 5 packages of which 3 are kept, this pass reports
         * 1/3, 2/3 and 3/3.
         */
        private List<InternetApp> scanLocalInstalledApp() {
            DataManager dataManager = DataManager.getInstance();
            PackageManager pm = getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES
                    | PackageManager.GET_PERMISSIONS | PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
            List<InternetApp> installAppList = filterUserInstallAppList(this, packageInfoList);
            int appSize = installAppList.size();
            for (int i = 0; i < appSize; i++) {
                int current = i + 1;
                InternetApp oneAppInfo = installAppList.get(i);
                // The name and icon are loaded before publishing, so the listener sees them filled
                // in.
                oneAppInfo.loadNameAndIconSync(pm);
                publish(oneAppInfo, current, appSize);
                // Update-or-insert keeps one record per app across repeated scans.
                if (dataManager.isInternetAppExist(oneAppInfo)) {
                    dataManager.updateInternetApp(oneAppInfo);
                } else {
                    dataManager.insertInternetApp(oneAppInfo);
                }
            }
            return installAppList;
        }

        /** Hands the app to the listener on the main thread, as onProgressUpdate runs there. */
        void publish(InternetApp app, int current, int total) {
            UpdateItem updateItem = new UpdateItem();
            updateItem.mInstalledApp = app;
            updateItem.mCurrent = current;
            updateItem.mTotal = total;
            publishProgress(updateItem);
        }

        @Override
        protected List<InternetApp> doInBackground(Void... params) {
            return scanLocalInstalledApp();
        }

        @Override
        protected void onPreExecute() {
            if (mScanListener != null) {
                mScanListener.onScanBegin();
            }
            super.onPreExecute();
        }

        /**
         * Marks the scan as done only after it completes; a cancelled task goes to onCancelled
         * instead, which clears the mark so that shouldScan returns true next time.
         */
        @Override
        protected void onPostExecute(List<InternetApp> result) {
            if (mScanListener != null) {
                mScanListener.onScanComplete(result);
            }
            ConfigManager.getInstance().setEverScanApp(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(UpdateItem... values) {
            // Each publishProgress call here passes exactly one item, so the first element is the
            // whole update.
            UpdateItem updateItem = values[0];
            if (mScanListener != null) {
                mScanListener.onScanningApp(updateItem.mInstalledApp, updateItem.mCurrent, updateItem.mTotal);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            ConfigManager.getInstance().setEverScanApp(false);
            super.onCancelled();
        }

    }

    /**
     * The result keeps packageList order and is empty when no other package asks for INTERNET.
     */
    private List<InternetApp> filterUserInstallAppList(ScanTask task, final List<PackageInfo> packageList) {
        List<InternetApp> userInstallAppList = new ArrayList<InternetApp>();
        final int size = packageList.size();
        for (int i = 0; i < size; i++) {
            PackageInfo packageInfo = packageList.get(i);
            if (!isInternetPackage(packageInfo)) {
                continue;
            }
            if (getPackageName().equals(packageInfo.packageName)) {
                continue;
            }
            InternetApp oneApp = InternetApp.createLocalAppInfo(packageInfo);
            boolean isAllowed = isNetworkAllowDefalut(oneApp.getPackageName());
            if (isAllowed) {
                oneApp.setAppState(2);
            } else {
                oneApp.setAppState(0);
            }
            userInstallAppList.add(oneApp);
            // Here the index is zero-based and the total counts all installed packages, not just
            // the kept ones; the third of 5 packages reports 2 of 5.
            if (mScanListener != null) {
                task.publish(oneApp, i, size);
            }
        }
        return userInstallAppList;
    }

    /**
     * 判断应用是不是需要使用网络权限
     */
    public static boolean isInternetPackage(PackageInfo packageInfo) {
        // Returns false for a null package or one with no requested permissions, and stops at the
        // first INTERNET match. requestedPermissions is only filled when the package was fetched
        // with GET_PERMISSIONS, which both callers pass.
        boolean need = false;
        if (packageInfo != null) {
            String[] appPermissions = packageInfo.requestedPermissions;
            if (appPermissions == null) {
                return need;
            }
            for (int j = 0; j < appPermissions.length; j++) {
                if (Manifest.permission.INTERNET.equals(appPermissions[j])) {
                    need = true;
                    break;
                }
            }
        }
        return need;
    }

    /**
     * An unknown or removed package name throws NameNotFoundException, which is logged and gives
     * false.
     */
    public static boolean isInternetPackage(Context context, String pkgName) {
        boolean isInternetPackage = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS
                            | PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
            isInternetPackage = isInternetPackage(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInternetPackage;
    }

    /**
     * Exact, case-sensitive comparison against DEFAULT_INTERNET_APPS; a null name matches nothing
     * and returns false.
     */
    public static boolean isNetworkAllowDefalut(String packageName) {
        boolean allow = false;
        for (int i = 0; i < DEFAULT_INTERNET_APPS.length; i++) {
            if (DEFAULT_INTERNET_APPS[i].equals(packageName)) {
                allow = true;
                break;
            }
        }
        return allow;
    }
}
