package com.example.server;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement server for the feedback service at http://api.example/user/feedback (the other
 * version's ApiClient). It keeps each feedback it takes and answers {"code":0}; a body that is no
 * JSON or has no text ("cont") gets {"code":1}.
 */
public class FeedbackServer extends ReplacementServer {
	private static final FeedbackServer sInstance = new FeedbackServer();
	private static final List<String> sFeedbacks = new CopyOnWriteArrayList<String>();

	private FeedbackServer() {
		super("api.example");
	}

	public static void start() throws IOException {
		sInstance.listen();
	}

	/** The feedback bodies taken so far, oldest first. */
	public static List<String> feedbacks() {
		return sFeedbacks;
	}

	@Override
	protected void register(HttpServer server) {
		server.createContext("/user/feedback", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equals(exchange.getRequestMethod())) {
					send(exchange, 405, null);
					return;
				}
				String body = readBody(exchange);
				int code = 1;
				try {
					if (!new JSONObject(body).optString("cont").trim().isEmpty()) {
						sFeedbacks.add(body);
						code = 0;
					}
				} catch (JSONException e) {
					// not JSON: refused
				}
				send(exchange, 200, "application/json", ("{\"code\":" + code + "}").getBytes("UTF-8"));
			}
		});
	}
}
