/*
 * Holds the string keys and fallback texts that the update and promote code shares. These include
 * the field names read from the decrypted JSON config, default titles, messages, button labels and
 * store links for the dialogs, the SharedPreferences file names and keys, and the codes for show
 * frequency and show model. PromoteReminder reads the promote defaults, keys and file path from
 * here. The values are matched by string equality, so changing one breaks config parsing and
 * existing stored state.
 */
package com.torvoza.update.promote;

import android.os.Environment;

public class ConstHelper {
	
	public static final String JSON_TO_STRING = "jsonobject";
	
	/**
	 * Names of the fields inside one entry of the decrypted config array. Lookups use these
	 * strings as written, so the spelling must match the config exactly, including ExclodePackages
	 * and InclodePackages.
	 */
	public class JsonField {
		//promote and update field
		public static final String PROMOTED_PACKAGENAME = "PromotedPackageName";
		public static final String PROMOTED_VERSIONCODE = "PromotedVersionCode";
		public static final String UPDATE_TO_PACKAGENAME = "UpdateToPackageName";
		public static final String UPDATE_TO_VERSIONCODE = "UpdateToVersionCode";
		public static final String CHECK_MODEL = "CheckModel";
		public static final String DOWNLOADURL = "DownloadUrl";
		public static final String OK_BTNTXT = "OkBtnTxt";
		public static final String CANCEL_BTNTEX = "CancelBtnTxt";
		public static final String NOTIFICATION_TEXT = "NotificationText";
		public static final String NOTIFICATION_TITLE = "NotificationTitle";

		/**
		 * The ShowModel and Frequency fields carry the codes defined in the ShowModel and
		 * Frequency classes below.
		 */
		public static final String SHOW_MODEL = "ShowModel";
		public static final String FREQUENCY = "Frequency";
		public static final String SHOW_NUMBER = "ShowNumber";
		public static final String INCLUDE_PACKAGE = "IncludePackage";
		public static final String IS_OPEN_UPDATE = "IsOpenUpdate";
		public static final String UPDATENOTE = "UpdateNote";
		public static final String UPDATE_TIME = "UpdateTime";
		public static final String CHECKED_DEVICES = "CheckedDevices";
		
		public static final String EXPIRED = "Expired";
		public static final String ABSOLUTE_EXPIRE = "AbsoluteExpire";
		public static final String ICON_URL = "IconUrl";
		public static final String FORCE_UPDATE = "ForceUpdate";
		public static final String FORCE_EXPIRED = "ForceExpired";
		/**
		 * Read by PromoteReminder.hasCompeteApp. When it is absent or false, the installed-package
		 * checks on SpecialPackages are skipped.
		 */
		public static final String HAS_SPECIALAPP = "HasSpecialApp";
		
		public static final String IS_SHOW_CHECKBOX = "IsShowCheckBox";
		public static final String TITLE = "Title";
		/**
		 * SpecialPackages holds a JSON object as a string. PromoteReminder parses it and reads
		 * ExclodePackages and InclodePackages from it as JSON arrays of package names.
		 */
		public static final String SPECIAL_PACKAGES = "SpecialPackages";
		public static final String EXCLODE_PACKAGES = "ExclodePackages";
		public static final String INCLODE_PACKAGES = "InclodePackages";
		public static final String CREATE_TIME = "CreateTime";
		
		public static final String ID = "Id";
		public static final String PVERSION_CODE = "PVersionCode";
		public static final String UVERSION_CODE = "UVersionCode";
		public static final String VERSIONCODE = "VersionCode";
		public static final String PACKAGENAME = "PackageName";
	}
	
	/**
	 * Texts for the out-of-date notice. CONTEXT carries HTML font tags, so it shows as styled text
	 * only where it is rendered as HTML.
	 */
	public class ExpiredInfo {
		public static final String TITLE = "Application Update";
		public static final String CONTEXT = "<font color=\"yellow\">This application is out of date.<br><br>Please press on the button below to be redirected to the market so you can download a new version.</font>";
		public static final String ICONURL = "";
		public static final String DOWNLOADURL = "market://search?q=pname:com.example.tool.wiki";
		public static final String OK_BTNTXT = "Update Now";
		public static final String CANCEL_BTNTXT = "Exit";
	}
	
	/**
	 * Fallbacks for the update dialog when the config leaves a field empty. IS_SHOW_CHECKBOX is
	 * the default for showing the do-not-ask-again box.
	 */
	public class DefaultUpdateShowField {
		public static final String TITLE = "Application Update";
		public static final String CONTEXT = "You have to update this App,Do you want to update application? Or exit App!";
		public static final String ICONURL = "";
		public static final String DOWNLOADURL = "market://search?q=pname:com.AdsSDK";
		public static final String OK_BNTTXT = "Update";
		public static final String CANCEL_BNTTXT = "Exit";
		public static final String SHOW_AGAIN = "Do not ask me again!";
		public static final boolean IS_SHOW_CHECKBOX = true;
	}
	
	/**
	 * PromoteReminder uses these in the promote dialog and notification whenever the matching
	 * ShowInfo field is empty.
	 */
	public class DefaultPromoteShowField {
		public static final String TITLE = "Application Promote";
		public static final String CONTEXT = "Do you want to Download application?";
		public static final String ICONURL = "";
		public static final String DOWNLOADURL = "market://search?q=pname:com.example.tool.wiki";
		public static final String OK_BNTTXT = "OK";
		public static final String CANCEL_BNTTXT = "Do it later";
		public static final String SHOW_AGAIN = "Do not ask me again!";
		public static final boolean IS_SHOW_CHECKBOX = true;
	}
	
	/**
	 * SharedPreferences file and keys for update state. The key strings repeat those of
	 * PromoteAppInfo, and only the different file name keeps the two sets apart.
	 */
	public class UPDATE_AppInfo {
		public static final String UPDATE_INFO_NAME = "update_service_config";
		public static final String UPDATE_ID = "uId";
		public static final String UPDATE_UVERSION_CODE = "uV";
		public static final String UPDATE_NOT_SHOW_AGAIN = "Show";
		public static final String UPDATE_IS_SHOWED = "Showed";
		public static final String UPDATE_DIALOG_SHOW_TIMES = "Times";
		public static final String UPDATE_EXPIRED_TIME = "expired time";
	}
	
	/**
	 * Promote state lives in its own preferences file. Show holds the do-not-ask-again flag,
	 * Showed the next moment in seconds a daily promote may show, Times the count for limited
	 * showing, and expired time the relative expiry moment.
	 */
	public class PromoteAppInfo {
		public static final String PROMOTE_INFO_NAME = "promote_service_config";
		public static final String PROMOTE_ID = "pId";
		public static final String PROMOTE_PVERSION_CODE = "pV";
		public static final String PROMOTE_NOT_SHOW_AGAIN = "Show";
		public static final String PROMOTE_IS_SHOWED = "Showed";
		public static final String PROMOTE_DIALOG_SHOW_TIMES = "Times";
		public static final String PROMOTE_EXPIRED_TIME = "expired time";
	}
	
	/**
	 * Compared with ShowInfo.frequency in PromoteReminder.checkFrequency. 0 shows every time, 1 at
	 * most once per 24 hours, and 2 up to ShowInfo.limitTimes in total; any other value never
	 * shows.
	 */
	public class Frequency {
		public static final String EVERY_TIME = "0";
		public static final String EVERY_DAY = "1";
		public static final String LIMITED_NUM = "2";
	}
	
	/**
	 * Codes for the ShowModel field of the config: 0 picks a dialog and 1 a notification.
	 */
	public class ShowModel {
		public static final String Dialog_MODEL = "0";
		public static final String Notification_MODEL = "1";
	}
	
	public final static String SHARE_NAME = "Config";
	/**
	 * Resolved once, when the class loads, from the external storage root. savePublicInfo writes
	 * this file and getPromote reads it.
	 */
	public final static String PROMOTE_FULL_PATH_ALL = Environment.getExternalStorageDirectory()+"/AllInfo.txt";
		
	/**
	 * Fetched by PromoteReminder.getUrlBitmap.
	 */
	public final static String ICON_URL = "http://www.qqread.com/2008webcss/images/qqread_inner_logo.gif";
	
	public class AppPromote {
		/**
		 * Key of the timestamp in seconds stored in the shared file. isOtherAppPromote treats a
		 * value under an hour old as a recent promote.
		 */
		public final static String LAST_SHOW_TIME = "Last Show";
	}
}
