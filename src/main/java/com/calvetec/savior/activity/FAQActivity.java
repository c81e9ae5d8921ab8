/*
 * Shows the bundled FAQ page in a WebView and replaces it with a plain-text error string if
 * loading fails.
 */
package com.calvetec.savior.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvetec.savior.core.BaseActivity;
import com.easy.battery.saver.R;

/**
 * Questions and answers from assets/faq.html; a load failure shows load_html_error instead.
 */
public class FAQActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_layout);
		final WebView faqView = (WebView) findViewById(R.id.faq_info);
		// The client must be set before loadUrl so that errors from this first load reach
		// onReceivedError.
		faqView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failed page is replaced with the error text, sent as plain UTF-8 data, not
				// HTML.
				view.loadData(getString(R.string.load_html_error), "text/plain", "UTF-8");
			}
		});
		faqView.loadUrl("file:///android_asset/faq.html");
	}
}
