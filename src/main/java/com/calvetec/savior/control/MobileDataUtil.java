/*
 * Reads and switches the mobile data setting, choosing a path by platform level through
 * DeviceControler.isGingerbreadOrlater. On Gingerbread or later the state is read through native
 * JNI calls on ConnectivityManager with TelephonyManager as fallback, and a switch is tried
 * through reflective setMobileDataEnabled, then the native call, then
 * TelephonyManager.setDataEnabled. On older levels the ITelephony enable and disable methods are
 * invoked by reflection. enableMobileData and disableMobileData add TrackManager logging and a
 * ConfigManager manual-off flag that gates later enables, while the outer variants switch directly
 * without either.
 */
package com.calvetec.savior.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.TrackManager;

import java.lang.reflect.Method;

/**
 * 1.如果系统是2.3以上，利用ConnectivityManager的setMobileDataEnabled；
 * 2.如果setMobileDataEnabled设置数据网络设置失效，利用ndk反射
 * 3.如果是2.3以下的用Telephony的Method去设置
 *
 */
public class MobileDataUtil {
	static {
		// A load failure is only logged. The native methods then throw UnsatisfiedLinkError when
		// called, and the Throwable catches in their callers fall back to TelephonyManager.
		try {
			System.loadLibrary("reflect");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Callers treat a returned ID of 0 as no usable method and skip the call; a nonzero ID is
	 * passed back with the target object to the matching call method.
	 */
	public static native int nGetBoolParamMethodID(Class c, String methodName) throws Throwable;
	public static native int nGetBoolReturnMethodID(Class c, String methodName) throws Throwable;
	public static native void nCallBoolParamMethod(Object Obj, int methodID, boolean param) throws Throwable;
	public static native boolean nCallBoolReturnMethod(Object Obj, int methodID) throws Throwable;

	/**
	 * Falls back to the empty default given to SystemProperties.get when the property is not set.
	 */
	public static String getSystemNumeric() {
		// Get the system property key
		final String BUILD_PROP = "gsm.sim.operator.numeric";

		// Get the operator numeric
		return SystemProperties.get(BUILD_PROP, "");
	}

	public static boolean isMobileDataEnable(Context context) {
		// The branches answer different questions: on newer levels whether the data setting is on,
		// on older ones whether the mobile network is connected right now, so data enabled but not
		// yet attached reads false there.
		if (DeviceControler.isGingerbreadOrlater())
			return isMobileDataEnableOnHighVersion(context);
		else
			return isMobileNetworkConnected(context);
	}

	/**
	 * Without the native library the state comes from TelephonyManager.isDataEnabled.
	 */
	private static boolean isMobileDataEnableOnHighVersion(Context context) {
		boolean isEnable = false;
		try {
			ConnectivityManager connectivityManager;
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// An ID of 0 leaves isEnable false with no TelephonyManager fallback; only a thrown
			// Throwable, such as UnsatisfiedLinkError after a failed library load, takes the catch
			// path.
			int methodID = nGetBoolReturnMethodID(connectivityManager.getClass(), "getMobileDataEnabled");

			if (methodID != 0) {
				isEnable = nCallBoolReturnMethod(connectivityManager, methodID);
			}
		} catch (Throwable e) {
			isEnable = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
		}

		return isEnable;
	}

	public static boolean isMobileNetworkConnected(Context context) {
		boolean isMobileNetworkConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo, or any state other than CONNECTED such as CONNECTING, gives false.
		NetworkInfo mobileNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetworkInfo != null) {
			if (mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				isMobileNetworkConnected = true;
			} else {
				isMobileNetworkConnected = false;
			}
		}
		return isMobileNetworkConnected;
	}
	
	/**
	 * Reflected methods are cached statically and reused by later calls; each is looked up the
	 * first time its path runs.
	 */
	private static Method setMobileEnableMethod;
	private static Method enableDataConnectivityMethod;
	private static Method disableDataConnectivityMethod;

	
	

	/**
	 * Returns early when the read state already equals the request.
	 */
	private static boolean setMobileEnable(Context context, boolean enable) {
		boolean isSuccess;
		boolean isMobileDataEnable = isMobileDataEnableOnHighVersion(context);
		if (isMobileDataEnable == enable)
			return true;

		// Because the native path's catch always reports true, a false result needs both the
		// reflective call to throw and the native lookup to return 0.
		isSuccess = setMobileEnableOnConnectivityManager(context, enable);

		if (isSuccess == false) {
			isSuccess = setMobileEnableOnNDK(context, enable);
		}
		return isSuccess;
	}
	
	/**
	 * Used only below Gingerbread and delegates to the ITelephony reflection path.
	 */
	private static boolean setMobileConnectAble(Context context, boolean enable) {
		return setMobileEnableOnTelephony(context, enable);
	}

	private static boolean setMobileEnableOnTelephony(Context context, boolean enable) {
		boolean isSuccess = false;
		try {
			TelephonyManager telephonyService =
					(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			Class telManager = telephonyService.getClass();

			// getITelephony is not public on TelephonyManager, so it is found with
			// getDeclaredMethod and made accessible before invoking.
			Method getITelephonyMethod =
					telManager.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			Object iTelephony = getITelephonyMethod.invoke(telephonyService);
			if (enable) {
				if (enableDataConnectivityMethod == null) {
					Class iTelManager = iTelephony.getClass();
					enableDataConnectivityMethod =
							iTelManager.getMethod("enableDataConnectivity");
					enableDataConnectivityMethod.setAccessible(true);
				}
				// The invoked method's Boolean becomes the return value; any reflection failure,
				// including a missing method or a null result being unboxed, lands in the catch
				// and returns false.
				isSuccess = (Boolean)enableDataConnectivityMethod.invoke(iTelephony);
			} else {
				if (disableDataConnectivityMethod == null) {
					Class iTelManager = iTelephony.getClass();
					disableDataConnectivityMethod =
							iTelManager.getMethod("disableDataConnectivity");
					disableDataConnectivityMethod.setAccessible(true);
				}
				isSuccess = (Boolean)disableDataConnectivityMethod.invoke(iTelephony);
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}

		return isSuccess;
	}
	
	private static boolean setMobileEnableOnConnectivityManager(Context context, boolean enable) {
		boolean isSuccess;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (setMobileEnableMethod == null) {
				setMobileEnableMethod = connectivityManager.getClass().getMethod(
						"setMobileDataEnabled", new Class[] { Boolean.TYPE });
				setMobileEnableMethod.setAccessible(true);
			}

			// Success here means only that invoke did not throw; the data state is not read back.
			setMobileEnableMethod.invoke(connectivityManager,
					new Object[] { Boolean.valueOf(enable) });
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	private static boolean setMobileEnableOnNDK(Context context, boolean enable) {
		boolean isSuccess = false;
		try {
			ConnectivityManager connectivityManager;
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			int methodID = nGetBoolParamMethodID(connectivityManager.getClass(), "setMobileDataEnabled");

			// A zero ID returns false without trying TelephonyManager.
			if (methodID != 0) {
				nCallBoolParamMethod(connectivityManager, methodID, enable);
				isSuccess = true;
			}

		} catch (Throwable e) {
			// Without the native library TelephonyManager.setDataEnabled switches it.
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enable);
			isSuccess = true;
		}
		return isSuccess;
	}

	public static boolean enableMobileData(Context context) {
		// Reports whether a switch was attempted, not whether it succeeded.
		boolean isExcuting = false;

		TrackManager trackManager = TrackManager.getInstance();
		if (DeviceControler.isGingerbreadOrlater()) {
			ConfigManager configManager = ConfigManager.getInstance();

			if (isMobileDataEnableOnHighVersion(context) == false) {
				// Example: data off and flag false, so a connect is attempted, true is returned
				// and the flag becomes true; a later call with data off again finds the flag true,
				// logs and returns false until disableMobileData clears it.
				if (configManager.isMobileManualOff() != true) {
					trackManager.recordAction("[Mobile Data] connecting on high version...");
					setMobileEnable(context, true);
					isExcuting = true;
					configManager.setMobileManualOff(true);
				} else {
					trackManager.recordAction("[Mobile Data] is [OFF] " +
							"manually,won't connect [Mobile Data].");
				}
			} else {
				trackManager.recordAction("[Mobile Data] connected.");
			}
		} else {
			trackManager.recordAction("[Mobile Data] connecting on lower version...");
			setMobileConnectAble(context, true);
			isExcuting = true;
		}
		return isExcuting;
	}

	public static void outerEnableMobileData(Context context) {
		if (DeviceControler.isGingerbreadOrlater()) {
			// Unlike enableMobileData, this neither reads nor changes the ConfigManager flag and
			// writes no TrackManager entry.
			setMobileEnable(context, true);
		} else {
			setMobileConnectAble(context, true);
		}
	}

	public static boolean disableMobileData(Context context) {
		boolean isExcuting = false;
		TrackManager trackManager = TrackManager.getInstance();

		if (DeviceControler.isGingerbreadOrlater()) {
			ConfigManager configManager = ConfigManager.getInstance();
			if (isMobileDataEnableOnHighVersion(context) == true) {
				trackManager.recordAction("[Mobile Data] disconnecting on high version...");
				setMobileEnable(context, false);
				isExcuting = true;
				// Clearing the flag lets the next enableMobileData call connect again.
				configManager.setMobileManualOff(false);
				trackManager.recordAction("[Mobile Data] manual off false");
			} else {
				trackManager.recordAction("[Mobile Data] disconnected");
			}
		} else {
			trackManager.recordAction("[Mobile Data] disconnecting on lower version...");
			setMobileConnectAble(context, false);
			isExcuting = true;
		}
		return isExcuting;
	}

	public static void outerDisableMobileData(Context context) {
		// Same direct path as outerEnableMobileData, requesting the off state.
		if (DeviceControler.isGingerbreadOrlater()) {
			setMobileEnable(context, false);
		} else {
			setMobileConnectAble(context, false);
		}
	}
}
