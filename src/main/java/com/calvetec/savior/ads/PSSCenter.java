/*
 * Connects this app to the promotion service library and the recommendation center through static
 * calls only. onAppCreate takes the Application and sets up tracking, the promotion service and
 * the recommendation center. startPSService starts the service from an activity and then announces
 * the launch by broadcast. showPSQuitDialog builds the exit dialog, whose buttons lead back into
 * handleTopAppClick, openLink or HomePageActivity.finishHome. The class holds no state apart from
 * the link constant.
 */
package com.calvetec.savior.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calvetec.savior.activity.HomePageActivity;
import com.calvetec.savior.core.ApplicationCore;
import com.easy.battery.saver.R;
import com.service.promotion.service.PSServicesHelper;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;
import com.service.promotion.ui.quitpromote.QuitDialogClickListener;
import com.service.promotion.util.apk.ApkUtil;
import com.service.promotion.util.log.LogHelper;
import com.service.promotion.util.tracker.PromotionTrackerHelper;

/**
 * PS服务统一处理中心
 */ 
public class PSSCenter{

	/**
	 * A failure while setting up the tracker is caught and printed so the remaining setup still
	 * runs; the calls after it have no such guard.
	 */
	public static void onAppCreate(Application application){
		//初始化统计
		try{
			PromotionTrackerHelper.init(application, false);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//初始化PS服务
		PSServicesHelper.appInit(R.drawable.icon, R.drawable.ps_quit_promote_default_ad);
		// Debug logging follows the app's debuggable flag, the same flag that is passed to the
		// Recsys center below.
		LogHelper.setDebug(ApplicationCore.isDebuggable(application));
		PSServicesHelper.setUseDophinTopApp(false);
		
		//初始化Recsys服务
		RecsysCenter.getInstance().onApplicatiCreate(application,ApplicationCore.isDebuggable(application));
		
	}
	
	/**
	 * Starts the service first, then broadcasts the USER_LAUNCH_APP action with this app's package
	 * name under the extra key keyExtraContent, for any receiver registered for that action.
	 */
	public static void startPSService(Activity context){
		PSServicesHelper.start(context);
		
		//启动后广播用户启动了应用
		Intent intent=new Intent("com.promotion.action.USER_LAUNCH_APP");
        intent.putExtra("keyExtraContent", ApkUtil.getPackageName(context.getApplicationContext()));
        context.sendBroadcast(intent);
		
	}
	
	/**
	 * The theme type is stored before the click event is dispatched; the quit dialog's right
	 * button calls this with "black" and startPromotedApp set to false.
	 */
	public static void handleTopAppClick(Activity context,String themeType, boolean startPromotedApp){
		PSServicesHelper.setTopAppThemeType(themeType);
		PSServicesHelper.handleTopAppClickEvent(context, startPromotedApp);
	}
	
	private static final String NEUTRAL_URL = "http://m.sample-vendor.example";
	
	/**
	 * The anonymous adapter supplies every drawable, color and string the dialog asks for, reading
	 * strings and colors from the activity at the time of each call; both cancelable flags return
	 * true, so the dialog can be dismissed with back or by touching outside it.
	 */
	public static void showPSQuitDialog(final HomePageActivity activity) {
		NormalQuitDialog.NormalQuitDialogResourceAdapter adapter = new NormalQuitDialog.NormalQuitDialogResourceAdapter() {

			@Override
			public boolean outsidecancelable() {
				return true;
			}

			@Override
			public int getTitleBgResId() {
			    return R.drawable.ps_quit_promote_title_bg;
			}

			@Override
			public int getTextColor() {
				return activity.getResources().getColor(R.color.ps_text_color);
			}


			@Override
			public int getMiddleBtnTextColor() {
				return activity.getResources().getColor(R.color.ps_text_color);
			}


			@Override
			public String getRightButtonText() {
				
				return activity.getString(R.string.ps_right_btn_text);
			}


			@Override
			public int getRightButtonBgResId() {
			
				return R.drawable.ps_quit_promote_right_btn;
			}


			@Override
			public String getMiddleButtonText() {
		
				return activity.getString(R.string.ps_middle_btn_text);
			}


			@Override
			public String getMiddleButtonReserveText() {
				
				return activity.getString(R.string.ps_middle_btn_reserve_text);
			}


			@Override
			public int getMiddleButtonReserveBgResId() {
				
				return R.drawable.ps_quit_promote_middle_btn;
			}


			@Override
			public int getMiddleButtonBgResId() {
			
				return R.drawable.ps_quit_promote_middle_btn;
			}


			@Override
			public String getLeftButtonText() {
			
				return activity.getString(R.string.ps_left_btn_text);
			}


			@Override
			public int getLeftButtonBgResId() {
				
				return R.drawable.ps_quit_promote_left_btn;
			}


			@Override
			public int getDefaultAdResourceId() {
			
				return R.drawable.ps_quit_promote_default_ad;
			}


			@Override
			public int getCenterAdBgResId() {
				return R.drawable.ps_quit_promote_middle_bg;
			}


			@Override
			public boolean cancelable() {
				return true;
			}

		};

		// The right button goes to the top-app click with the "black" theme, the middle reserve
		// and center ad reserve both open NEUTRAL_URL, and the left button closes the home screen.
		NormalQuitDialog dialog = new NormalQuitDialog(activity, adapter, new QuitDialogClickListener(){

			@Override
			public void onRightBtnClick() {
				PSSCenter.handleTopAppClick(activity, "black", false);
			}


			@Override
			public void onMiddleReserveClick() {
				PSSCenter.openLink(activity, NEUTRAL_URL);
			}

			@Override
			public void onLeftBtnClick() {
				HomePageActivity.finishHome();
				
			}

			@Override
			public void onCenterAdsReserveClick() {
				PSSCenter.openLink(activity, NEUTRAL_URL);
			}

		});
		dialog.show();
	}

	/**
	 * Returns quietly on a null or empty url; any exception from parsing or from starting the view
	 * activity, such as ActivityNotFoundException when nothing handles the link, is caught and
	 * printed, so the caller never sees a failure.
	 */
	public static void openLink(Context context, String url){
		if (TextUtils.isEmpty(url))
			return;
		
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
