package com.example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement server: stands in for the feedback service at http://api.example/user/feedback
 * (port 80 of the loopback address stubs/hosts gives api.example). It keeps each feedback it
 * takes and answers {"code":0}; a body that is no JSON or has no text ("cont") gets {"code":1}.
 */
public class FeedbackServer {

    private static final List<String> received = new CopyOnWriteArrayList<String>();

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
            server.createContext("/user/feedback", FeedbackServer::handle);
            server.start();
        }
    }

    /** The feedback bodies taken so far, oldest first. */
    public static List<String> received() {
        return received;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 1;
        try {
            if (!new JSONObject(body).optString("cont").trim().isEmpty()) {
                received.add(body);
                code = 0;
            }
        } catch (JSONException e) {
            // not JSON: refused
        }
        byte[] answer = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
