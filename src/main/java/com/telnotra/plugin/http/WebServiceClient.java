/*
 * A base web client built on Apache HTTP classes that sends GET and POST requests to URLs and
 * turns the response bodies into streams, strings or booleans, inflating gzip or deflate bodies.
 * Each request builds a fresh client through createHttpClient, which applies a per-URL
 * HttpClientConfig if one is registered and otherwise the defaults from getDefaultUserAgent and
 * isDummySSL. One-shot configs are dropped the first time they are looked up. prepareRequest runs
 * on every request before it is executed. For URLs registered with rememberResponse, getUrl,
 * postContent(url, entity) and postContentForEntity store the last HttpResponse for later
 * peekResponse or forgetResponse; postContentWithResult does not store it.
 */
package com.telnotra.plugin.http;

import android.text.TextUtils;

import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.utils.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebServiceClient
{
	private static final String TAG = WebServiceClient.class.getSimpleName();
	/**
	 * Used only as the buffer size of the gzip decompressor; the deflate stream keeps its own
	 * default buffer.
	 */
	public static final int BUFFER_SIZE = 8192;

	/**
	 * Returns null for a null entity or if opening the content throws. A Content-Encoding of gzip
	 * or deflate, matched without regard to case, wraps the content in the matching decompressor;
	 * any other or missing encoding returns the raw content. The stream is not closed here, so the
	 * caller owns it.
	 */
	public static InputStream decodeEntityAsStream(HttpEntity entity) 
	{
		InputStream in = null;
		if (entity != null) 
		{
			try 
			{
				Header ceheader = entity.getContentEncoding();
				PluginLogTrace.d(TAG, "Response encoding = " + ceheader);
				boolean decompress = false;
				InputStream responseStream = null;
				String encoding = null;
				if (ceheader != null) 
				{
					encoding = ceheader.getValue();
					// The compression constants are static finals declared further down, which
					// Java allows here; a null header value simply fails both comparisons.
					if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(encoding)) 
					{
						PluginLogTrace.d(TAG, "Wrapping result with gzip encoding.");
						decompress = true;
						responseStream = new GZIPInputStream(entity.getContent(), BUFFER_SIZE);
					}
					else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(encoding)) 
					{
						PluginLogTrace.d(TAG, "Wrapping result with deflate encoding.");
						decompress = true;
						responseStream = new InflaterInputStream(entity.getContent());
					}
				}
				if (decompress && responseStream != null) 
				{
					if (TextUtils.isEmpty(encoding)) 
					{
						EntityUtils.getContentCharSet(entity);
					}
					PluginLogTrace.d(TAG, "Decompressing result...");
					in = responseStream;
				}
				else 
				{
					in = entity.getContent();
				}
			} 
			catch (Exception e) 
			{
				PluginLogTrace.e(TAG, "request error " + e.toString());
				e.printStackTrace();
			}
		}
		return in;
	}

	/**
	 * Reads the whole body into a String, or returns null for a null entity or any exception while
	 * reading. Inflated bodies are decoded by StringUtil, and plain bodies by
	 * EntityUtils.toString, which uses the charset from Content-Type or ISO-8859-1.
	 */
	public static String decodeEntityAsString(HttpEntity entity) 
	{
		String result = null;
		if (entity != null) 
		{
			try 
			{
				Header ceheader = entity.getContentEncoding();
				PluginLogTrace.d(TAG, "Response encoding = " + ceheader);
				boolean decompress = false;
				InputStream responseStream = null;
				String encoding = null;
				if (ceheader != null) 
				{
					encoding = ceheader.getValue();
					if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(encoding)) 
					{
						PluginLogTrace.d(TAG, "Wrapping result with gzip encoding.");
						decompress = true;
						responseStream = new GZIPInputStream(entity.getContent(), BUFFER_SIZE);
					}
					else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(encoding)) 
					{
						PluginLogTrace.d(TAG, "Wrapping result with deflate encoding.");
						decompress = true;
						responseStream = new InflaterInputStream(entity.getContent());
					}
				}
				// The inflated body is read with the charset named in the entity's Content-Type, or
				// HTTP's default ISO-8859-1 when it names none.
				if (decompress && responseStream != null) 
				{
					encoding = EntityUtils.getContentCharSet(entity);
					if (TextUtils.isEmpty(encoding)) 
					{
						encoding = HTTP.DEFAULT_CONTENT_CHARSET;
					}
					PluginLogTrace.d(TAG, "Decompressing result...");
					result = StringUtil.stringFromInputStream(responseStream, encoding);
				}
				else 
				{
					// This consumes the entity, so its content cannot be read again afterwards.
					result = EntityUtils.toString(entity);
				}
			} 
			catch (Exception e) 
			{
				PluginLogTrace.e(TAG, "request error " + e.toString());
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Boolean.valueOf gives true only for the text "true" in any case. A null body, "1", "yes" or
	 * " true" with spaces all give false, so a failed request cannot be told apart from a false
	 * answer.
	 */
	public static boolean decodeEntityAsBoolean(HttpEntity entity) 
	{
		String result = decodeEntityAsString(entity);
		return Boolean.valueOf(result);
	}

	/**
	 * Protocol name and Content-Encoding tokens; the NONE format is null, meaning no compression.
	 */
	protected static final String SECURE_HTTP_SCHEMA = "https";
	protected static final String COMPRESS_FORMAT_NONE = null;
	protected static final String COMPRESS_FORMAT_GZIP = "gzip";
	protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";

	/**
	 * Only stored and returned by its getter and setter; the decoders decide from each response's
	 * own Content-Encoding header.
	 */
	private String mCompressionFormat;
	/**
	 * Keys are request URLs. A key's presence marks the URL as remembered, and its value stays
	 * null until a request to that exact URL string completes. Every access locks on the map
	 * itself.
	 */
	private final Map<String, HttpResponse> mRememberedResponses = new HashMap<String, HttpResponse>();
	private final Map<String, HttpClientConfig> mConfigs = new HashMap<String, HttpClientConfig>();
	private String mServerUrl;

	public WebServiceClient(String serverUrl) 
	{
		mServerUrl = serverUrl;
	}

	public final String getCompressionFormat() 
	{
		return mCompressionFormat;
	}

	/**
	 * Registers the key with no response yet; each later stored request to the same URL replaces
	 * the previous response.
	 */
	protected final void rememberResponse(String key) 
	{
		synchronized (mRememberedResponses) 
		{
			mRememberedResponses.put(key, null);
		}
	}

	// Only keeps the response for keys registered through rememberResponse
	private void saveResponse(String key, HttpResponse response) 
	{
		synchronized (mRememberedResponses) 
		{
			if (mRememberedResponses.containsKey(key)) 
			{
				// The stored response may be null when the client could not be created or execute
				// threw, replacing any earlier response.
				mRememberedResponses.put(key, response);
			}
		}
	}

	/**
	 * Returns the last stored response, or null if the key was never registered or no request has
	 * finished yet. After removal, requests to that URL are no longer stored until it is
	 * registered again.
	 */
	protected final HttpResponse forgetResponse(String key) 
	{
		synchronized (mRememberedResponses) 
		{
			return mRememberedResponses.remove(key);
		}
	}

	/**
	 * Unlike forgetResponse, this leaves the key registered, so later requests keep overwriting
	 * the stored value.
	 */
	protected final HttpResponse peekResponse(String key) 
	{
		synchronized (mRememberedResponses) 
		{
			return mRememberedResponses.get(key);
		}
	}

	public final String getServerUrl() 
	{
		return mServerUrl;
	}

	/**
	 * Returns the response entity only for status 200, and null for any other status or any
	 * exception. The entity is not consumed here; the caller must read it. The finally block
	 * stores the response for remembered URLs even when the request failed.
	 */
	protected final HttpEntity getUrl(String url) 
	{
		HttpClient client;
		HttpResponse response = null;
		HttpEntity entity = null;
		try 
		{
			client = createHttpClient(url);
			HttpGet get = new HttpGet(url);
			prepareRequest(get, url);
			PluginLogTrace.d(TAG, "GET adsContent from url " + url);
			response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			PluginLogTrace.d(TAG, "Responsed from url " + url + ":" + responseCode);
			// Only exact 200 counts as success; for example 204 or 206 also give a null entity.
			if (HttpStatus.SC_OK == responseCode) 
			{
				entity = response.getEntity();
			}
			else 
			{
				PluginLogTrace.e(TAG, "Server response error : " + response.getStatusLine());
			}
		}
		catch (Exception ex) 
		{
			PluginLogTrace.e(TAG, "request error " + ex.toString());
			ex.printStackTrace();
		}
		finally 
		{
			saveResponse(url, response);
		}
		return entity;
	}

	/**
	 * A failed request gives a null entity, which decodeEntityAsStream turns into a null stream.
	 */
	protected final InputStream getUrlAsStream(String url) 
	{
		HttpEntity entity = getUrl(url);
		return decodeEntityAsStream(entity);
	}

	protected final String getUrlAsString(String url) 
	{
		HttpEntity entity = getUrl(url);
		return decodeEntityAsString(entity);
	}

	/**
	 * Returns true only for status 200; the response body is never read here.
	 */
	protected final boolean postContent(String url, HttpEntity entity) 
	{
		HttpClient client;
		HttpResponse response = null;
		try 
		{
			client = createHttpClient(url);
			HttpPost post = new HttpPost(url);
			if (null != entity) 
			{
				post.setEntity(entity);
			}
			prepareRequest(post, url);
			PluginLogTrace.d(TAG, "POST adsContent to url " + url);
			response = client.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			PluginLogTrace.d(TAG, "Responsed from url " + url + responseCode);
			if (HttpStatus.SC_OK == responseCode) 
			{
				return true;
			}
			else 
			{
				PluginLogTrace.e(TAG, "Server response error: " + response.getStatusLine());
			}
		}
		catch (Exception ex) 
		{
			PluginLogTrace.e(TAG, "Failed to post adsContent.");
			ex.printStackTrace();
		}
		finally {
			saveResponse(url, response);
		}
		return false;
	}

	/**
	 * Returns the decoded body for status 200 and null otherwise. Because saveResponse is not
	 * called, the value stored for a remembered URL stays unchanged.
	 */
	protected final String postContentWithResult(String url, HttpEntity entity) 
	{
		HttpClient client;
		try 
		{
			client = createHttpClient(url);
			HttpPost post = new HttpPost(url);
			if (null != entity) 
			{
				post.setEntity(entity);
			}
			prepareRequest(post, url);
			PluginLogTrace.d(TAG, "POST adsContent to url " + url);
			HttpResponse response = client.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			PluginLogTrace.d(TAG, "Responsed from url " + url + ":" + responseCode);
			if (HttpStatus.SC_OK == responseCode) 
			{
				HttpEntity responseEntity = response.getEntity();

				return decodeEntityAsString(responseEntity);
			}
			else 
			{
				PluginLogTrace.e(TAG, "Server response error : " + response.getStatusLine());
			}
		}
		catch (Exception ex) 
		{
			PluginLogTrace.e(TAG, "Failed to post adsContent.");
			ex.printStackTrace();
		}
		return null;
	}

	protected final boolean postContent(String url) 
	{
		// The cast picks the HttpEntity overload, since a bare null would be ambiguous between the
		// String, List and HttpEntity versions.
		return postContent(url, (HttpEntity) null);
	}

	protected final boolean postContent(String url, InputStream content, long contentLength) 
	{
		return postContent(url, new InputStreamEntity(content, contentLength));
	}

	protected final boolean postContent(String url, List<? extends NameValuePair> parameters) 
	{
		try 
		{
			// Every Java platform supports UTF-8, so the catch cannot run and the false below only
			// satisfies the compiler.
			return postContent(url, parameters, HTTP.UTF_8);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Can't happen...
		}
		return false;
	}

	protected final boolean postContent(String url, List<? extends NameValuePair> parameters,
			String charset) throws UnsupportedEncodingException 
	{
		return postContent(url, new UrlEncodedFormEntity(parameters, charset));
	}

	protected final boolean postContent(String url, String content) 
	{
		try 
		{
			return postContent(url, content, HTTP.UTF_8);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Can't happen...
		}
		return false;
	}

	protected String postContentWithResult(String url, String content) 
	{
		try 
		{
			return postContentWithResult(url, content, HTTP.UTF_8);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Can't happen...
		}
		return null;
	}

	/**
	 * A null JSON value returns null without sending any request; otherwise its toString() text is
	 * posted as UTF-8.
	 */
	protected String postContentWithResult(String url, JSONObject jsonObj)
	{
		String result = null;
		if(null != jsonObj){
			result = postContentWithResult(url, jsonObj.toString());
		}
		return result;
	}
		
		
	protected String postContentWithResult(String url, JSONArray jsonArray)
	{
		String result = null;
		if(null != jsonArray){
			result = postContentWithResult(url, jsonArray.toString());
		}
		return result;
	}
	
	protected final boolean postContent(String url, String content, String charset)
			throws UnsupportedEncodingException 
	{
		// Apache's StringEntity encodes the text with this charset and sets a text/plain
		// Content-Type carrying the same charset.
		StringEntity entity = new StringEntity(content, charset);
		// The charset name, for example "UTF-8", is also sent as the entity's Content-Encoding
		// value.
		entity.setContentEncoding(charset);
		return postContent(url, entity);
	}

	protected final String postContentWithResult(String url, String content, String charset)
			throws UnsupportedEncodingException 
	{
		StringEntity entity = new StringEntity(content, charset);
		entity.setContentEncoding(charset);
		return postContentWithResult(url, entity);
	}

	/**
	 * Returns the unread response entity for status 200, and null otherwise or on any exception;
	 * the caller must consume it. The response is stored for remembered URLs in every case.
	 */
	protected final HttpEntity postContentForEntity(String url, HttpEntity entity) 
	{
		HttpClient client;
		HttpResponse response = null;
		try 
		{
			client = createHttpClient(url);
			HttpPost post = new HttpPost(url);
			if (entity != null) 
			{
				post.setEntity(entity);

				// For string bodies the entity's Content-Encoding and Content-Type are also set on
				// the request itself. This happens before prepareRequest, so headers the subclass
				// sets with the same names replace them.
				if (entity instanceof StringEntity) 
				{
					StringEntity stringEntity = (StringEntity) entity;
					post.setHeader(stringEntity.getContentEncoding());
					post.setHeader(stringEntity.getContentType());
				}
			}
			PluginLogTrace.d(TAG, "POST adsContent to url " + url);
			prepareRequest(post, url);
			response = client.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			PluginLogTrace.d(TAG, "Responsed from url " + url + ":" + responseCode);
			if (HttpStatus.SC_OK == responseCode) 
			{
				return response.getEntity();
			}
			else 
			{
				PluginLogTrace.e(TAG, "Server response error " + response.getStatusLine());
			}
		}
		catch (Exception ex) 
		{
			PluginLogTrace.e(TAG, "Failed to post adsContent.");
			ex.printStackTrace();
		}
		finally 
		{
			saveResponse(url, response);
		}
		return null;
	}

	protected final HttpEntity postContentForEntity(String url) 
	{
		return postContentForEntity(url, (HttpEntity) null);
	}

	protected final HttpEntity postContentForEntity(String url, InputStream content, long contentLength) 
	{
		return postContentForEntity(url, new InputStreamEntity(content, contentLength));
	}

	protected final HttpEntity postContentForEntity(String url, List<? extends NameValuePair> parameters) 
	{
		try 
		{
			return postContentForEntity(url, parameters, HTTP.UTF_8);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Can't happen...
		}
		return null;
	}

	protected final HttpEntity postContentForEntity(String url,
			List<? extends NameValuePair> parameters, String charset) throws UnsupportedEncodingException 
	{
		return postContentForEntity(url, new UrlEncodedFormEntity(parameters, charset));
	}

	protected final HttpEntity postContentForEntity(String url, String content) 
	{
		try 
		{
			return postContentForEntity(url, content, HTTP.UTF_8);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Can't happen...
		}
		return null;
	}

	protected final HttpEntity postContentForEntity(String url, String content, String charset)
			throws UnsupportedEncodingException 
	{
		StringEntity entity = new StringEntity(content, charset);
		entity.setContentEncoding(charset);
		return postContentForEntity(url, entity);
	}

	/**
	 * Default hook does nothing; subclasses can add headers. Every call in this class passes only
	 * the request and its URL, so args is empty.
	 */
	protected void prepareRequest(HttpRequest request, String forUrl, Object... args) 
	{
	}

	protected final void setCompressionFormat(String format) 
	{
		mCompressionFormat = format;
	}

	protected final void setServerUrl(String serverUrl) 
	{
		mServerUrl = serverUrl;
	}

	/**
	 * Class-wide default, which any per-URL config replaces.
	 */
	protected boolean isDummySSL() 
	{
		return false;
	}

	protected String getDefaultUserAgent() 
	{
		return null;
	}

	/**
	 * A registered config always decides the dummy-SSL flag, but replaces the user agent only when
	 * its own is non-empty. For example, a config with userAgent "" and useDummySSL true keeps the
	 * default agent and turns dummy SSL on. Looking up the config also removes a one-shot entry.
	 */
	protected HttpClient createHttpClient(String forUrl) 
	{
		String userAgent = getDefaultUserAgent();
		boolean dummySSL = isDummySSL();
		HttpClientConfig config = getHttpClientConfig(forUrl);
		if (config != null) 
		{
			dummySSL = config.useDummySSL;
			if (!TextUtils.isEmpty(config.userAgent)) 
			{
				userAgent = config.userAgent;
			}
		}
		return HttpClient.newInstance(userAgent, dummySSL);
	}

	/**
	 * A config with once set is removed on first lookup. Each request method calls
	 * createHttpClient exactly once, so such a config applies to one request only.
	 */
	private HttpClientConfig getHttpClientConfig(String forUrl) 
	{
		HttpClientConfig config = mConfigs.get(forUrl);
		if (config != null && config.once) 
		{
			mConfigs.remove(forUrl);
		}
		return config;
	}

	/**
	 * Replaces any config already registered for the same URL.
	 */
	protected final void setHttpClientConfig(String forUrl, HttpClientConfig client) 
	{
		mConfigs.put(forUrl, client);
	}

	protected final void setHttpClientConfig(String forUrl, String userAgent, boolean useDummySSL) 
	{
		// These overloads register one-shot configs that apply to the next request to the URL.
		setHttpClientConfig(forUrl, userAgent, useDummySSL, true);
	}

	protected final void setHttpClientConfig(String forUrl, String userAgent) 
	{
		// The default is read now, so later changes to isDummySSL do not affect this entry.
		boolean useDummySSL = isDummySSL();
		setHttpClientConfig(forUrl, userAgent, useDummySSL, true);
	}

	protected final void setHttpClientConfig(String forUrl, boolean useDummySSL) 
	{
		String userAgent = getDefaultUserAgent();
		setHttpClientConfig(forUrl, userAgent, useDummySSL, true);
	}

	protected final void setHttpClientConfig(String forUrl, String userAgent, boolean useDummySSL,
			boolean once) 
			{
		HttpClientConfig config = new HttpClientConfig();
		config.userAgent = userAgent;
		config.useDummySSL = useDummySSL;
		config.once = once;
		setHttpClientConfig(forUrl, config);
	}

	/**
	 * Registers a config with once set to false, which stays in effect for every request to the
	 * URL until replaced.
	 */
	protected final void keepHttpClientConfig(String forUrl, String userAgent) 
	{
		boolean useDummySSL = isDummySSL();
		setHttpClientConfig(forUrl, userAgent, useDummySSL, false);
	}

	protected final void keepHttpClientConfig(String forUrl, boolean useDummySSL) 
	{
		String userAgent = getDefaultUserAgent();
		setHttpClientConfig(forUrl, userAgent, useDummySSL, false);
	}

	/**
	 * once defaults to true, so a config built directly and passed to setHttpClientConfig is used
	 * only once unless the caller clears it.
	 */
	public static class HttpClientConfig 
	{
		public String userAgent;
		public boolean useDummySSL;
		public boolean once = true;
	}
}
