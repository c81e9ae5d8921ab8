/*
 * Shows a bundled HTML page of battery tips in a WebView, or a text error view in its place if
 * loading throws. onCreate binds the title bar and views, hides the vertical scrollbar, then calls
 * loadTips. showPage makes one of the two views visible and hides the other: 0 shows the page, 1
 * shows the error.
 */
package com.beldelin.dodo.ui.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.dodo.ui.BaseActivity;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

public class BatteryMaintenanActivity extends BaseActivity implements TitleButtonListener{
	private TitleView titleView;
	private WebView webView;
	private TextView errorView;
	
	private void loadTips(){
		try{
			Uri uri = Uri.parse("file:///android_asset/Battery_Tips.htm");
			// The catch covers only errors thrown by this call itself, since WebView loads the
			// page asynchronously.
			webView.loadUrl(uri.toString());
			showPage(0);
		}catch(Throwable t){
			t.printStackTrace();
			showPage(1);
		}
	}
	
	private void showPage(int type){
		// Any value other than 0 or 1 leaves both views as they are.
		switch(type){
			case 0:
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				break;
			case 1:
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
		}
	}
	
	
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.battery_maintena_layout);
	    titleView = (TitleView) findViewById(R.id.battery_maintena_title_view);
	    errorView = (TextView) findViewById(R.id.battery_maintena_error_msg);
	    webView = (WebView) findViewById(R.id.battery_maintena_info);
	    titleView.setTitleButtonClickListener(this);
	    // Scrolling still works; only the bar is hidden.
	    webView.setVerticalScrollBarEnabled(false);
	    titleView.setLeftIcon(R.drawable.title_back_normal);
	    titleView.setTitle(getString(R.string.battery_maintenance));
	    loadTips();
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	@Override
	public void onRightButtonClick(View v) {
	
	}
}
