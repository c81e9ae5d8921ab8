package com.service.promotion.util;

import com.telnotra.plugin.http.HttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) HTTP client: a real GET, sent through
 * com.telnotra.plugin.http.HttpClient.
 */
public class PSHttpClient {

	public Response get(String url) throws IOException {
		HttpResponse response = HttpClient.newInstance().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		return new Response(response.getStatusLine().getStatusCode(),
				entity == null ? null : EntityUtils.toString(entity, "UTF-8"));
	}
}
