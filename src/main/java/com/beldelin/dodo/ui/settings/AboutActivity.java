/*
 * Shows the about page with a back button and three buttons, each of which opens a fixed web page.
 * onCreate sets the layout before initViews, which looks up the views and routes all their clicks
 * to this activity. openLink wraps a VIEW intent for the link in a chooser titled with the app
 * name and plays a scale-up animation. finish plays the matching scale-down animation.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.easy.battery.saver.R;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

public class AboutActivity extends Activity implements View.OnClickListener, TitleButtonListener{
	
	private View googleButton, twitterButton, facebookButton;
	private TitleView titleView;
	
	private void initViews(){
		titleView = (TitleView) findViewById(R.id.about_title);
	    facebookButton = findViewById(R.id.facebook);
	    googleButton = findViewById(R.id.google);
	    twitterButton = findViewById(R.id.twitter);
	    
	    titleView.setTitleButtonClickListener(this);
	    facebookButton.setOnClickListener(this);
	    googleButton.setOnClickListener(this);
	    twitterButton.setOnClickListener(this);
	 
	    titleView.setLeftIcon(R.drawable.title_back_normal);
	    titleView.setTitle(R.string.about_title);
	}
	
	private void openLink(String link){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		// The chooser lets the user pick which installed app handles the link.
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
		// This must directly follow startActivity to apply to this launch.
		overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
	}
	
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}
	
	@Override
	public void onClick(View v) {
		// A view whose id matches no case falls through and does nothing.
		switch (v.getId()) {
		case R.id.facebook:
			openLink("https://www.facebook.com/pages/sampleapp/100000000000000");
			break;

		case R.id.google:
			openLink("https://plus.google.com/+sampleapp/posts#+sampleapp/posts");
			break;
			
		case R.id.twitter:
			openLink("https://twitter.com/sampleapp");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.setting_about);
	    initViews();
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	/**
	 * The title's right button has no action on this screen.
	 */
	@Override
	public void onRightButtonClick(View v) {
	
	}
	
}
