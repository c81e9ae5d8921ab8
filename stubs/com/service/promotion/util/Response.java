package com.service.promotion.util;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) HTTP response: status and body text.
 */
public class Response {
	private final int mStatusCode;
	private final String mBody;

	public Response(int statusCode, String body) {
		mStatusCode = statusCode;
		mBody = body;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/** The body as UTF-8 text; null when the reply had none. */
	public String asString() {
		return mBody;
	}
}
