/*
 * A LinearLayout row that inflates a title and a details text view into itself, with setters that
 * pass strings, char sequences or string resource ids straight to those two views.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;

public class AdvancedCustomizedModeView extends LinearLayout {

	private TextView txtTitle;
	private TextView txtDetails;
	
	public AdvancedCustomizedModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}
	
	public AdvancedCustomizedModeView(Context context) {
		super(context);
		initContentView();
	}
	
	/**
	 * Both constructors call this, so the two text views are bound before any setter can run.
	 */
	private void initContentView() {
		View.inflate(getContext(), R.layout.advanced_customized_item, this);
		
		txtTitle = (TextView) findViewById(R.id.title);
		txtDetails = (TextView) findViewById(R.id.details);
	}

	public void setAdvancedCustomizedSettingTitle(String title) {
		txtTitle.setText(title);
	}
	
	public void setAdvancedCustomizedSettingTitle(CharSequence title) {
		txtTitle.setText(title);
	}
	
	/**
	 * The int overloads take a string resource id and show that resource's text, not the number
	 * itself.
	 */
	public void setAdvancedCustomizedSettingTitle(int id) {
		txtTitle.setText(id);
	}
	
	public void setAdvancedCustomizedSettingDetail(String details) {
		txtDetails.setText(details);
	}
	
	public void setAdvancedCustomizedSettingDetail(CharSequence details) {
		txtDetails.setText(details);
	}
	
	public void setAdvancedCustomizedSettingDetail(int id) {
		txtDetails.setText(id);
	}
}
