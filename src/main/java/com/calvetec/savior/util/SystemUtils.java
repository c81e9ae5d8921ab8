/*
 * Reports device memory figures: available memory from the ActivityManager, total memory parsed
 * from the first line of /proc/meminfo, and used memory as the difference of the two; it also
 * checks the platform API level.
 */
package com.calvetec.savior.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {

	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	public static long getUsedMemory(Context context) {
		return getTotalMemory() - getAvailableMemory(context);
	}

	public static long getTotalMemory() {
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			String meminfo = bufferedReader.readLine();
			if (!TextUtils.isEmpty(meminfo)) {
				String[] array = meminfo.split("\\s+");
				if (TextUtils.isDigitsOnly(array[1])) {
					// The second whitespace-separated token is the size in kibibytes, so
					// "MemTotal: 2048000 kB" yields 2048000 * 1024 = 2097152000 bytes; if that
					// token is not all digits, or reading fails, the result stays 0.
					initial_memory = Long.valueOf(array[1]) * 1024;
				}
			}

			bufferedReader.close();
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return initial_memory;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
