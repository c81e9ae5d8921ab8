/*
 * Crash reporter that init installs as the process-wide default uncaught exception handler,
 * remembering the handler that was there before. On a crash it first notifies the application,
 * then gathers package, Build and internal-storage details plus custom key/value pairs and the
 * full stack trace into a Properties set. It writes that set, followed by the raw trace, to the
 * application's crash report file. It then starts CrashReportDialogActivity with the file path and
 * report email, and finally kills the process. disable restores the earlier handler.
 */
package com.calvetec.savior.exception;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.calvetec.savior.util.FileUtil;
import com.google.utils.Formater;
import com.google.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static ErrorReporter mInstanceSingleton;

    private CrashReportingApplication mApplication;
    /**
     * Handler that was the default before init; only disable uses it, and uncaughtException does
     * not forward to it.
     */
    private Thread.UncaughtExceptionHandler mDfltExceptionHandler;
    /**
     * Passed to the dialog as EXTRA_REPORT_EMAIL; it stays null unless setReportEmail is called.
     */
    private String mReportEmail;
    // Properties to be written in the crash file
    private final Properties mCrashProperties = new Properties();

    static final String EXTRA_REPORT_FILE_NAME = "REPORT_FILE_NAME";
    static final String EXTRA_REPORT_EMAIL = "REPORT_EMAIL";

    private static final String VERSION_NAME_KEY = "VersionName";
    private static final String VERSION_CODE_KEY = "VersionCode";
    private static final String PACKAGE_NAME_KEY = "PackageName";

    private static final String FINGERPRINT_KEY = "FingerPrint";
    private static final String PHONE_MODEL_KEY = "PhoneModel";
    private static final String BRAND_KEY = "Brand";
    private static final String PRODUCT_KEY = "Product";
    private static final String ANDROID_VERSION_KEY = "AndroidVersion";
    private static final String BOARD_KEY = "Board";
    private static final String CUSTOM_DATA_KEY = "CustomData";
    private static final String STACK_TRACE_KEY = "StackTrace";
    /**
     * HashMap, so the order of entries in the custom data string is not defined.
     */
    Map<String, String> mCustomParameters = new HashMap<String, String>();

    private static final String TOTAL_MEM_SIZE_KEY = "TotalMem";
    private static final String AVAILABLE_MEM_SIZE_KEY = "AvailableMem";

	private static final String SDK_VERSION_KEY = "SDKVersion";
	private static final String BUILD_DISPLAY_KEY = "Display";
	private static final String DEVICE_KEY = "Device";
	private static final String HOST_KEY = "Host";
	private static final String ID_KEY = "Id";
	private static final String MODEL_KEY = "Model";
	private static final String TAGS_KEY = "Tags";
	private static final String TIME_KEY = "Time";
	private static final String TYPE_KEY = "Type";
	private static final String USER_KEY = "User";
	private static final String LOCAL_KEY = "Local";
	
	/**
	 * Set by handleException and read by saveCrashReportFile, so the trace must be built before
	 * the file is written.
	 */
	private String mStackString;
	// add custom data
	public void addCustomData(String key, String value) {
		// A repeated key replaces the earlier value.
		mCustomParameters.put(key, value);
	}

	// collect all custom data into one string to be added into log
	private String createCustomInfoString() {
		// Emits one "key = value" line per entry; an empty map yields an empty string.
		String CustomInfo = "";
		Iterator<String> iterator = mCustomParameters.keySet().iterator();
		while(iterator.hasNext()) {
			String CurrentKey = iterator.next();
			String CurrentVal = mCustomParameters.get(CurrentKey);
			CustomInfo = CustomInfo.concat(CurrentKey + " = " + CurrentVal + "\n");
		}
		return CustomInfo;
	}

    public static ErrorReporter getInstance() {
        if (null == mInstanceSingleton) {
            mInstanceSingleton = new ErrorReporter();
        }
        return mInstanceSingleton;
    }

    /**
     * Must run before any crash, because uncaughtException and handleException both use
     * mApplication.
     */
    public void init(CrashReportingApplication context) {
        mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.mApplication = context;
    }

    /**
     * 获取可用内部存储空间大小
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both values are assigned to long before multiplying, so the byte count is computed in
        // long arithmetic.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取总存储空间大小
     */

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取崩溃信息
     */

    @SuppressLint("InlinedApi")
	private void retrieveCrashData(Context context) {
        try {
            // Get Package info
            //获得当前包的信息
            PackageManager pm = context.getPackageManager();

            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                // A null version name is replaced because Properties, being a Hashtable, rejects
                // null values.
                String versionName = pi.versionName != null ? pi.versionName : "not set";

                // Set version name
                //设置版本名
                mCrashProperties.put(VERSION_NAME_KEY, versionName);

                // Set version code
                //设置版本码
                mCrashProperties.put(VERSION_CODE_KEY, Integer.toString(pi.versionCode));
            } else {
                mCrashProperties.put(PACKAGE_NAME_KEY, "Package info unavailable");
            }

            mCrashProperties.put(PACKAGE_NAME_KEY, context.getPackageName());
            // Android version
            mCrashProperties.put(ANDROID_VERSION_KEY, Build.VERSION.RELEASE);

            mCrashProperties.put(PHONE_MODEL_KEY, Build.MODEL);

            mCrashProperties.put(SDK_VERSION_KEY, Build.VERSION.SDK);
          
            mCrashProperties.put(BOARD_KEY, Build.BOARD);
            
            mCrashProperties.put(BRAND_KEY, Build.BRAND);
            
            mCrashProperties.put(BUILD_DISPLAY_KEY, Build.DISPLAY);
            
            mCrashProperties.put(FINGERPRINT_KEY, Build.FINGERPRINT);

            mCrashProperties.put(DEVICE_KEY, Build.DEVICE);
            
            mCrashProperties.put(HOST_KEY, Build.HOST);

            mCrashProperties.put(ID_KEY, Build.ID);

            mCrashProperties.put(MODEL_KEY, Build.MODEL);

            mCrashProperties.put(PRODUCT_KEY, Build.PRODUCT);

            mCrashProperties.put(TAGS_KEY, Build.TAGS);

            // Build.TIME is in milliseconds since the epoch and is stored as a GMT date string.
            mCrashProperties.put(TIME_KEY, new Date(Build.TIME).toGMTString());
            
            mCrashProperties.put(TYPE_KEY, Build.TYPE);
            
            mCrashProperties.put(USER_KEY, Build.USER);
            
            mCrashProperties.put(LOCAL_KEY, Locale.getDefault().toString());
            
            mCrashProperties
                .put(TOTAL_MEM_SIZE_KEY, Formater.formatFileSize(getTotalInternalMemorySize()));
            mCrashProperties
                .put(AVAILABLE_MEM_SIZE_KEY, Formater.formatFileSize(getAvailableInternalMemorySize()));

        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "Error while retrieving crash data", e);
        } finally {
            System.gc();
        }
    }

	
    /**
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The application callback runs before the report. Any Throwable from either step is only
        // printed, and finally always kills the process and exits with status 10.
        try {
            this.mApplication.onCrashed(t, e);
            handleException(e);
            
        } catch (Throwable fatal) {
            fatal.printStackTrace();

        } finally {
            // 直接终止进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    void handleException(Throwable th) {
        // A null throwable still produces a report, with a placeholder exception.
        if (null == th) {
            th = new Exception("Report requested by developer");
        }

        // Retrieve device info
        retrieveCrashData(mApplication);

        mCrashProperties.put(CUSTOM_DATA_KEY, createCustomInfoString());

        // Get the stacktrace
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        th.printStackTrace(printWriter);
        // Each cause is printed again after the full trace; Throwable.printStackTrace already
        // includes "Caused by" sections, so causes appear more than once.
        Throwable cause = th.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktrace = result.toString();
        
        mStackString = stacktrace;
        // The property is left empty; the trace text is appended raw after the stored properties
        // by saveCrashReportFile.
        mCrashProperties.put(STACK_TRACE_KEY, "");
        printWriter.close();

        // Always write the error log
        LogHelper.e("AndroidRuntime", stacktrace);

        // On a write failure the file name is null, and the dialog still starts with a null extra.
        String reportFileName = saveCrashReportFile();
        showCrashDialog(reportFileName);

        th.printStackTrace();
    }

    /**
     * 弹出错误提示框
     */
    private void showCrashDialog(String reportFileName) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        Intent intent = new Intent(mApplication, CrashReportDialogActivity.class);
        intent.putExtra(EXTRA_REPORT_FILE_NAME, reportFileName);
        //邮箱
        intent.putExtra(EXTRA_REPORT_EMAIL, mReportEmail);
        //新任务
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);
    }

    /**
     * 保存错误报告文件
     */
    private String saveCrashReportFile() {
        // The file holds the properties block with an empty comment, then the stack trace bytes in
        // the platform default charset, then a blank line. It returns the path, or null after any
        // exception.
        FileOutputStream trace = null;
        try {
            LogHelper.d(LOG_TAG, "Writing crash report file.");
            File reportFile = mApplication.getCrashReportFile();
            File reportPath = reportFile.getParentFile();
            //如果报告目录不存在则创建
            if (!reportPath.exists()) {
                // Missing parent directories are created so the FileOutputStream can open the
                // file.
                reportPath.mkdirs();
            }
            trace = new FileOutputStream(reportFile);
            mCrashProperties.store(trace, "");
            trace.write(mStackString.getBytes());
            trace.write("\n\n".getBytes());
            //立即写入文件
            trace.flush();
            trace.close();
            return reportFile.getPath();
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "An error occured while writing the report file...", e);
        } finally {
            FileUtil.close(trace);
            System.gc();
        }
        return null;
    }

    /**
     * 恢复默认异常处理器
     */
    public void disable() {
        // Does nothing if init was never called.
        if (mDfltExceptionHandler != null) {
            // restore default
            Thread.setDefaultUncaughtExceptionHandler(mDfltExceptionHandler);
        }
    }

    private static final String LOG_TAG = "ACRA";
    private static final String LOG_COMMAND_TEMP = "logcat -d -v time -f %s\n";

    /**
     * Must be set before a crash for the dialog to receive an address.
     */
    public void setReportEmail(String reportEmail) {
        this.mReportEmail = reportEmail;
    }
}
