/*
 * Builds Apache DefaultHttpClient instances, optionally with a user agent, and fetches a URL's
 * body as text in one call.
 */
package com.telnotra.plugin.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * The plugins' Apache HTTP client.
 */
public class HttpClient extends DefaultHttpClient {

	public static HttpClient newInstance() {
		return new HttpClient();
	}

	/**
	 * The user agent is sent with every request. dummySSL is not acted on: certificates are
	 * checked as usual.
	 */
	public static HttpClient newInstance(String userAgent, boolean dummySSL) {
		HttpClient client = new HttpClient();
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		return client;
	}

	/**
	 * The body of a GET answered with 200, or null for any other status or a failed request.
	 */
	public static String getUrlAsString(String url) {
		try {
			// A fresh client for each call, so no state is shared between fetches.
			HttpResponse response = newInstance().execute(new HttpGet(url));
			// Any status but 200 gives null, even another 2xx such as 204.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// UTF-8 is used only when the response names no charset.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
