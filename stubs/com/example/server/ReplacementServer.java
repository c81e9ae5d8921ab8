package com.example.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Base of the replacement servers for the .example hosts the code names: an HTTP server on
 * port 80 of the loopback address that the hosts file (-Djdk.net.hosts.file=stubs/hosts) gives
 * its host, so the URLs in the code stay as they are. Each server class has a public static
 * start() (the test host calls each) that starts its one instance.
 */
public abstract class ReplacementServer {

	private final String mHost;
	private HttpServer mServer;

	protected ReplacementServer(String host) {
		mHost = host;
	}

	/**
	 * Starts the server once; later calls do nothing. (Not named start: the class's public static
	 * start() may not hide an instance method.)
	 */
	public synchronized void listen() throws IOException {
		if (mServer != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(mHost), 80), 0);
		register(server);
		server.start();
		mServer = server;
	}

	/** Adds the server's contexts. */
	protected abstract void register(HttpServer server);

	/** The query or form pairs of "a=1&b=2" (empty pairs are skipped). */
	protected static Map<String, String> parsePairs(String text) throws IOException {
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		if (text == null) {
			return pairs;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			pairs.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return pairs;
	}

	protected static String readBody(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
	}

	/** Sends a whole reply with its Content-Length; status 304 carries no body. */
	protected static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean empty = body == null || body.length == 0 || status == 304;
		exchange.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	protected static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text == null ? null : text.getBytes("UTF-8"));
	}
}
