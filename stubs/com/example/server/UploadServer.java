package com.example.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement server for the referrer upload at http://upload.example/ (CampaignManager). It takes
 * a form post of pn, ref, did and lc, keeps it and answers "1", the reply the app counts as
 * success; a post that lacks one of the fields gets 400.
 */
public class UploadServer extends ReplacementServer {
	private static final List<String> FIELDS = Arrays.asList("pn", "ref", "did", "lc");
	private static final UploadServer sInstance = new UploadServer();
	private static final List<Map<String, String>> sUploads = new CopyOnWriteArrayList<Map<String, String>>();

	private UploadServer() {
		super("upload.example");
	}

	public static void start() throws IOException {
		sInstance.listen();
	}

	/** The uploads taken so far, oldest first: each one's form fields. */
	public static List<Map<String, String>> uploads() {
		return sUploads;
	}

	@Override
	protected void register(HttpServer server) {
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parsePairs(readBody(exchange));
				if ("POST".equals(exchange.getRequestMethod()) && form.keySet().containsAll(FIELDS)) {
					sUploads.add(form);
					send(exchange, 200, "1");
				} else {
					send(exchange, 400, "a post of " + FIELDS + " expected");
				}
			}
		});
	}
}
