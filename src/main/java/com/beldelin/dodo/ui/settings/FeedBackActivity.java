/*
 * Collects a suggestion and an optional contact email and posts them as JSON to a feedback
 * endpoint. initViews fills both fields from saved drafts, and the back key or the title back
 * button stores the trimmed text as new drafts before leaving. Submit requires a non-empty
 * suggestion and, if an email was typed, a match with the platform's address pattern. If the
 * network is up, it then disables the button, shows a LoadingDialog and posts. The shared callback
 * re-enables the button and hides the dialog; on success it also clears both drafts, shows a toast
 * when the reply code is 0, and closes the screen.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easy.battery.saver.R;
import com.beldelin.common.AppContext;
import com.google.utils.NetworkUtil;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResponseCallback;
import com.beldelin.dodo.ui.dialog.LoadingDialog;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener,TitleButtonListener{
	
	Button submitButton;
	
	private EditText suggestionEdit, emailEdit;
	
	private TitleView titleView;
	
	/**
	 * Set to the application context in onCreate; submit, the callback and its toasts use it
	 * rather than the activity.
	 */
	Context context;
	
	LoadingDialog loadingDialog;
	
	private void initViews(){
		titleView = (TitleView) findViewById(R.id.feedback_title);
		suggestionEdit = (EditText) findViewById(R.id.feedback_suggestion_edittext);
		emailEdit  = (EditText) findViewById(R.id.feedback_mail_edittext); 
		submitButton = (Button) findViewById(R.id.feedback_submit);
		
		titleView.setTitleButtonClickListener(this);
		submitButton.setOnClickListener(this);

		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setTitle(R.string.feedback_title);
		
		String suggestion = AppSettings.getSuggestionDraft(); 
		suggestionEdit.setText(suggestion);
		// The draft's length is read directly, so AppSettings has to return non-null text; the
		// cursor lands at the end of the restored text.
		suggestionEdit.setSelection(suggestion.length());
		
		String email = AppSettings.getEmailDraft(); 
		emailEdit.setText(email);
		emailEdit.setSelection(email.length());
		
		loadingDialog = new LoadingDialog(this);
	}
	
	/**
	 * Uses the platform's Patterns.EMAIL_ADDRESS; onClick passes trimmed text and skips this check
	 * when the email is empty.
	 */
	public static boolean isValidEmail(String email){
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Only shows the success toast; a reply without code 0 shows nothing, and a body that is not
	 * JSON is logged.
	 */
	static void handleSubmitResponse(Context context,String responseBody){
		try {

			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
				Toast.makeText(context, R.string.feedback_sumbit_success, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void submitFeedback(Context context, String suggestion, String email) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A JSONException here is only logged, and the request still goes out with whatever
			// keys were added.
			jsonObject.put("cont", suggestion);
			jsonObject.put("email", email);
			jsonObject.put("device", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (NetworkUtil.isNetworkAvailable(context)) {
			// The button stays disabled until a callback method runs, which blocks a second submit
			// while one is pending.
			submitButton.setEnabled(false);
			loadingDialog.show();

			ApiClient.getInstance().post(context, "http://api.example/user/feedback",
					jsonObject.toString(), callback);

		} else{
			Toast.makeText(context, R.string.setting_network_failure, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Kept in a field, so every submit uses this same callback instance.
	 */
	ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onFailure(int errorCode) {
			submitButton.setEnabled(true);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(context, R.string.setting_server_busy, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String body) {
			// 重置输入框
			AppSettings.setSuggestionDraft("");
			// Drafts are cleared on any successful reply, even one whose code is not 0, so the
			// next visit starts with empty fields.
			AppSettings.setEmailDraft("");
			
			submitButton.setEnabled(true);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			handleSubmitResponse(context,body);
			finish();
		}
	};
	
	
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.feedback_submit:
			{
				// Both fields are trimmed first, so a suggestion of only spaces counts as empty
				// and an email of only spaces counts as absent.
				String suggestion = suggestionEdit.getText().toString().trim();
				String email = emailEdit.getText().toString().trim();
				
				if (TextUtils.isEmpty(suggestion)){
					Toast.makeText(getApplicationContext(), R.string.suggestion_tip, Toast.LENGTH_LONG).show();
				}else if(!TextUtils.isEmpty(email) && !isValidEmail(email)){
					Toast.makeText(getApplicationContext(), R.string.connection_email_tip, Toast.LENGTH_LONG).show();
				}else{
					submitFeedback(context, suggestion, email);
				}	
			}
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    context = AppContext.getContext();
	    setContentView(R.layout.setting_suggestion_feedback);
	    initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the reference cleared, a callback that arrives after destruction skips the dismiss
		// through its null check.
		loadingDialog = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saving drafts does not consume the key; super still handles it, so back still leaves the
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String suggestion = suggestionEdit.getText().toString().trim();
			String email = emailEdit.getText().toString().trim();
			AppSettings.setSuggestionDraft(suggestion);
			AppSettings.setEmailDraft(email);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLeftButtonClick(View v) {
		// Saves the same drafts as the back key, then closes.
		String suggestion = suggestionEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();

		AppSettings.setSuggestionDraft(suggestion);
		AppSettings.setEmailDraft(email);
		finish();
	}

	@Override
	public void onRightButtonClick(View v) {
	
	}
}
