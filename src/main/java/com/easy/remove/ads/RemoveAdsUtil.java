/*
 * Decides when to show a dialog that offers ad removal in return for installing a promoted app,
 * and whether ads should now be removed. ShowRemoveAdsDialog first broadcasts the launch action to
 * this package, which drives the spec sync. It then reads the promoted package name into a static
 * field that getPackage and isRemoveAds use. The launch count, the dialog count, the never-show
 * marker and the rewarded package name persist in the remove_ads shared preferences.
 */
package com.easy.remove.ads;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.easy.battery.saver.R;
import com.service.promotion.util.apk.ApkUtil;

public class RemoveAdsUtil {
	private static final String REMOVE_ADS_PRE_FILE = "remove_ads";
	private static final String LUANCH_TIMES = "luanch_times";
	private static final String PROMOTE_PACKAGE_NAME = "package_name";
	private static final String DIALOG_SHOW_NUMS = "show_nums";
	private static final String NEVER_SHOW = "never_show";
	private final static String DIALOG_TITLE = "Reward of ads-remove";
	private final static String DIALOG_MESSAGE = "Acme Team recommends Trustgo, a trustworthy &antivirus app to protect your phone safely. As a reward for your installing, all banner ads in Acme apps will be removed.";
	private final static String DIALOG_BUTTON_OK = "OK";
	private final static String DIALOG_BUTTON_CANCEL = "Cancel";
	private final static String DIALOG_BUTTON_NEVER = "Never";
	/**
	 * The Never button writes exactly this value and the check compares it with !=, so any other
	 * stored int, including the default 0, leaves the dialog enabled.
	 */
	private final static int DISABLE_FLAG = 4660;
	/**
	 * Set only by ShowRemoveAdsDialog, so until that runs in a process this is empty and
	 * isRemoveAds uses only the saved package name.
	 */
	private static String mPackageNameString = "";
	
	public static boolean ShowRemoveAdsDialog(final Context mContext) {
		boolean bResult = false;
		Intent startIntent = new Intent(AppLaunchReceiver.ACTION_LAUNCH_APP);
		// setPackage limits delivery to components of this app.
		startIntent.setPackage(ApkUtil.getPackageName(mContext));
		mContext.sendBroadcast(startIntent);		
		mPackageNameString = RemoveAdsInterface.getPromotePackageName();
		if(!TextUtils.isEmpty(mPackageNameString)){
			SharedPreferences mPreferences = mContext.getSharedPreferences(REMOVE_ADS_PRE_FILE, Context.MODE_PRIVATE);
			int lunach_times = mPreferences.getInt(LUANCH_TIMES, 0);
			// The first two calls only count launches (0→1, 1→2); from the third call on, the
			// dialog may be shown.
			if (lunach_times < 2) {
				lunach_times++;
				mPreferences.edit().putInt(LUANCH_TIMES, lunach_times).commit();
			} else {
				if(mPreferences.getInt(NEVER_SHOW, 0) != DISABLE_FLAG){
					int nums =  mPreferences.getInt(DIALOG_SHOW_NUMS,0);
					// The dialog is shown at most three times in total, and only while the
					// promoted package is not installed; each showing is counted before the dialog
					// appears.
					if(nums <3 && !isPackageInstalled(mContext, mPackageNameString)){
						nums ++;
						mPreferences.edit().putInt(DIALOG_SHOW_NUMS, nums).commit();
						showRemoveAdsDialog(mContext);
						bResult = true;
					}
				}
			}			
		}
		return bResult;
	}	
	
	private static void showRemoveAdsDialog(final Context mContext){
		// The button labelled Cancel sits in the positive slot with no listener and just dismisses
		// the dialog; the OK-labelled negative button carries the install action.
		new AlertDialog.Builder(mContext)
		.setIcon(R.drawable.icon)
		.setTitle(DIALOG_TITLE)
		.setMessage(DIALOG_MESSAGE)
		.setPositiveButton(DIALOG_BUTTON_CANCEL, null)
		.setNegativeButton(DIALOG_BUTTON_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						getPackage(mContext);
						// The flag is set as soon as OK is tapped, whether or not the store page
						// opened or the install happened.
						RemoveAdsInterface.setPromotePackageInstalledFlag(true);						
					}
				})
		.setNeutralButton(DIALOG_BUTTON_NEVER, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences mPreferences = mContext.getSharedPreferences(REMOVE_ADS_PRE_FILE, Context.MODE_PRIVATE);
				mPreferences.edit().putInt(NEVER_SHOW, DISABLE_FLAG).commit();	
			}
		})
		.create().show();		
	}
	
	public static boolean isRemoveAds(final Context mContext){
		boolean result = false;
		String tempString = mPackageNameString;
		SharedPreferences mPreferences = mContext.getSharedPreferences(REMOVE_ADS_PRE_FILE, Context.MODE_PRIVATE);
		// With a known promoted name that is installed, a saved name grants removal at once.
		// Otherwise RemoveAdsInterface decides, and a true answer saves the name so later calls
		// take the shortcut. Without a known name, removal holds only while the saved package is
		// still installed.
		if(!TextUtils.isEmpty(tempString)){
			if(isPackageInstalled(mContext, tempString)){
				tempString = mPreferences.getString(PROMOTE_PACKAGE_NAME, "");
				if(!TextUtils.isEmpty(tempString)){
					result = true;
				}else{
					result = RemoveAdsInterface.isPromotePackageInstalledFrom2Easy();
					if(result){
						if(TextUtils.isEmpty(tempString)){
							tempString = mPackageNameString;
							mPreferences.edit().putString(PROMOTE_PACKAGE_NAME, tempString).commit();
						}
					}
				}
			}
		}else{
			tempString = mPreferences.getString(PROMOTE_PACKAGE_NAME, "");
			if(!TextUtils.isEmpty(tempString)){
				if(isPackageInstalled(mContext, tempString)){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	private static void getPackage(final Context mContext) {
		Uri marketUri = Uri.parse("market://details?id=" + mPackageNameString);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			// If no activity handles market links, the exception is swallowed and nothing opens.
			mContext.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
		}				
	}
	
	
    private static boolean isPackageInstalled(Context mContext, String pkg) {   
        boolean installed = false;   
        final PackageManager packageManager = mContext.getPackageManager();   
        try {   
            // getPackageInfo throws NameNotFoundException for an absent package, which is the
            // not-installed path.
            PackageInfo pInfo = packageManager.getPackageInfo(pkg, 0);   
            if (pInfo != null) {   
                installed = true;   
            }   
        } catch (PackageManager.NameNotFoundException e) {   
        	installed = false;  
        }   
        return installed;   
    }   
}
