package com.example.server;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement server for the remove-ads spec at http://plugin.example/api/noads/
 * (com.easy.remove.ads.RemoveAdsAsyncTask). It answers a GET with the spec it holds, in the form
 * that the stand-in EncryptionManager.getJson hands on unchanged: a JSON array whose first element
 * is the spec, an object naming the promoted app under "package_name".
 */
public class NoAdsServer extends ReplacementServer {
	/** The spec the server hands out. */
	public static final String SPEC = "{\"package_name\":\"com.trustgo.mobile.security\"}";
	/** What it answers: by default the JSON array holding SPEC. */
	public static volatile String reply = "[" + SPEC + "]";
	private static final NoAdsServer sInstance = new NoAdsServer();

	private NoAdsServer() {
		super("plugin.example");
	}

	public static void start() throws IOException {
		sInstance.listen();
	}

	@Override
	protected void register(HttpServer server) {
		server.createContext("/api/noads/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if ("GET".equals(exchange.getRequestMethod())) {
					send(exchange, 200, "application/json", reply.getBytes("UTF-8"));
				} else {
					send(exchange, 400, "GET only");
				}
			}
		});
	}
}
