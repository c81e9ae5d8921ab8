/*
 * onCreate sets up the views first, and then showDetails fills them from the launching intent. It
 * shows the question and answer times, given as counts of seconds, the question text, and the
 * answer as HTML with tappable links. It also applies an optional title that overrides the
 * default. A reply must be non-empty after trimming; it is posted as JSON with the device model
 * after a network check, with the button disabled and a LoadingDialog shown. The shared callback
 * re-enables the button and hides the dialog; success also shows a toast when the reply code is 0,
 * then closes.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.battery.saver.R;
import com.beldelin.common.AppContext;
import com.google.utils.NetworkUtil;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResponseCallback;
import com.calvetec.savior.activity.HomePageActivity;
import com.beldelin.dodo.ui.dialog.LoadingDialog;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.util.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one question and answer pair from intent extras and lets the user post a reply. Every
 * close returns to the home page.
 */
public class FeedBackReplyActivity extends Activity implements View.OnClickListener,TitleButtonListener{
	
	Button submitButton;
	
	private EditText responseEdit;
	
	private TitleView titleView;
	
	/**
	 * Application context set in onCreate, used for the network call and for toasts.
	 */
	Context context;
	
	LoadingDialog loadingDialog;
	
	private void showDetails(){
		Intent intent = getIntent();
		String questionTime = intent.getStringExtra("qtime");
		String questionDetail = intent.getStringExtra("question");
		String answerTime = intent.getStringExtra("atime");
		String answerDetail = intent.getStringExtra("answer");
		
		String title = intent.getStringExtra("title");
		// A missing question time or text hides both user rows, though the code below still sets
		// their text.
		if(TextUtils.isEmpty(questionTime) || TextUtils.isEmpty(questionDetail)){
			userTimeView.setVisibility(View.GONE);
			userContentView.setVisibility(View.GONE);
		}
		
		// the extras carry times in seconds
		long qTimestamp = 0, aTimestamp = 0;
		try{
			// For example, an extra of 1500 becomes 1500000 ms; a missing or non-numeric value
			// throws, and the timestamp stays 0, which is still formatted and shown.
			qTimestamp = Long.valueOf(questionTime)*1000;
		}catch(Exception e){}
		
		try{
			aTimestamp = Long.valueOf(answerTime)*1000;
		}catch(Exception e){}
		
		userTimeView.setText(DateFormatter.format(qTimestamp, "yyyy-MM-dd HH:mm"));
		userContentView.setText(questionDetail);
		adminTimeView.setText(DateFormatter.format(aTimestamp, "yyyy-MM-dd HH:mm"));
		
		// Without an answer the admin content keeps what the layout gives it; otherwise
		// Html.fromHtml styles the markup, and LinkMovementMethod makes its links respond to taps.
		if(!TextUtils.isEmpty(answerDetail)){
			adminContentView.setText(Html.fromHtml(answerDetail));
			adminContentView.setClickable(true);
			adminContentView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// The intent title replaces the default from initViews only when non-empty, which is why
		// showDetails has to run after initViews.
		if(!TextUtils.isEmpty(title)){
			titleView.setTitle(title);
		}
	}
	
	private TextView userTimeView, userContentView, adminTimeView, adminContentView;
	private void initViews(){
		titleView = (TitleView) findViewById(R.id.feedback_reply);
		userTimeView = (TextView) findViewById(R.id.feedback_user_time);
		userContentView = (TextView) findViewById(R.id.feedback_user_content);
		adminTimeView = (TextView) findViewById(R.id.feedback_admin_time);
		adminContentView = (TextView) findViewById(R.id.feedback_admin_content);
		responseEdit  = (EditText) findViewById(R.id.feedback_suggestion_response); 
		submitButton = (Button) findViewById(R.id.feedback_response_submit);
		
		titleView.setTitleButtonClickListener(this);
		submitButton.setOnClickListener(this);

		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setTitle(R.string.feedback_response_title);

		loadingDialog = new LoadingDialog(this);
	}
	
	/**
	 * Shows the success toast only for a JSON reply with code 0; other replies show nothing, and
	 * parse errors are only logged.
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
	
	/**
	 * This screen passes a null email, and org.json's put removes a key whose value is null, so
	 * the body carries only cont and device.
	 */
	public void submitFeedback(Context context, String suggestion, String email) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cont", suggestion);
			jsonObject.put("email", email);
			jsonObject.put("device", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Without a network only a toast shows: the button stays enabled and nothing is sent.
		if (NetworkUtil.isNetworkAvailable(context)) {
			submitButton.setEnabled(false);
			loadingDialog.show();

			ApiClient.getInstance().post(context, "http://api.example/user/feedback",
					jsonObject.toString(), callback);

		} else{
			Toast.makeText(context, R.string.setting_network_failure, Toast.LENGTH_SHORT).show();
		}

	}

	ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onFailure(int errorCode) {
			submitButton.setEnabled(true);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(context, R.string.setting_server_busy, Toast.LENGTH_SHORT).show();
		}

		// Unlike onFailure, success closes the screen, and through finish that also brings the
		// home page forward.
		@Override
		public void onSuccess(String body) {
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
		// Every close path brings the home page forward. CLEAR_TOP with SINGLE_TOP reuses an
		// existing instance and removes the activities above it.
		Intent intent = new Intent(this, HomePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	    // The home page is started before super.finish, and the transition call comes last so it
	    // applies to this close.
	    super.finish();
	    overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.feedback_response_submit:
			{
				String suggestion = responseEdit.getText().toString().trim();
				
				if (TextUtils.isEmpty(suggestion)){
					Toast.makeText(getApplicationContext(), R.string.response_tip, Toast.LENGTH_LONG).show();
				}else{
					// A reply goes out without an email.
					submitFeedback(context, suggestion, null);
				}	
			}
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    context = AppContext.getContext();
	    setContentView(R.layout.setting_feedback_reply);
	    initViews();
	    
	    showDetails();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so a late callback skips dismissing the dialog of a destroyed screen.
		loadingDialog = null;
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	@Override
	public void onRightButtonClick(View v) {
	
	}
}
