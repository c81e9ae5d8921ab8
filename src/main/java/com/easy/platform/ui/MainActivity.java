/*
 * Registers this activity as a listener on the EasyPluginCenter singleton, issues several plugin
 * list requests, and logs the resulting callbacks. When a list load completes it dumps each plugin
 * and asks each one for its icon drawable. The listener is added in onCreate and removed in
 * onDestroy, so the singleton holds the activity only while it exists.
 */
package com.easy.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.easy.battery.saver.R;
import com.easy.platform.EasyPluginCenter;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.google.utils.LogHelper;

import java.util.ArrayList;

/**
 * 向标准EasyPlugin接口获取已安装插件信息, 并获取插件的图标
 */
public class MainActivity extends Activity implements
		EasyPluginServiceListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);

		EasyPluginCenter pluginCenter = EasyPluginCenter.getInstance();
		// The listener is added before the requests so that callbacks triggered by them reach this
		// activity.
		pluginCenter.addEasyPluginServiceListener(this);
		pluginCenter.updatePluginListAsync();
		pluginCenter.retrievePluginList();
		pluginCenter.retrievePluginListAsync();
		
	}

	@Override
	protected void onDestroy() {
		// Removing the listener before super.onDestroy stops the singleton from calling back into
		// a destroyed activity.
		EasyPluginCenter.getInstance().removeEasyPluginServiceListener(this);

		super.onDestroy();
	}

	@Override
	public void onLoadPluginListStart() {
		LogHelper.i("TagForPlugin", "onLoadPluginListStart...OK");

	}

	@Override
	public void onLoadPluginListCompleted(boolean success,
			ArrayList<EasyPluginProxy> pluginListProxy) {
		LogHelper.i("TagForPlugin", "onLoadPluginListCompleted..." + success);

		// A failed load or an empty list ends here after logging only the completion flag.
		if (pluginListProxy == null || pluginListProxy.size() == 0) {
			return;
		}

		EasyPluginProxy proxy = null;
		for (EasyPluginProxy tmp : pluginListProxy) {
			LogHelper.i("TagForPlugin", tmp.dump());

			proxy = tmp;
			proxy.getIconDrawable();
		}

	}

	@Override
	public void onLoadPluginListCanceled() {
		LogHelper.i("TagForPlugin", "onLoadPluginListCanceled...OK");

	}

	@Override
	public void onDownloadIconStart() {
	}

	@Override
	public void onDownloadIconCompleted() {
	}

	@Override
	public void onUpdatePluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginListProxy) {
		LogHelper.i("TagForPlugin", "onUpdatePluginListCompleted..." + success);
		
		if (success) {
			// The new-mark flag is logged only after a successful update.
			LogHelper.d("TagForPlugin", "isEnableShowNewmark = " + EasyPluginCenter.getInstance().isEnableShowNewmark());
		}
	}

	
}
