/*
 * Sends one JSON POST per call on a new thread and reports the result on the main thread through
 * the handler. The callback gets onSuccess with the body for HTTP 200 and onFailure with the
 * status code otherwise.
 */
package com.beldelin.dodo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the app's server on a background thread and answers on the main thread.
 */
public class ApiClient {

    private static final ApiClient sInstance = new ApiClient();

    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread answers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return sInstance;
    }

    public void post(Context context, final String url, final String json, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request fails before a status arrives, for example on a
                // timeout or an unreachable host, and onFailure(-1) is reported.
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both limits are 15 seconds, so a stalled connect or read ends in the catch
                    // instead of blocking the thread for good.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // The JSON is sent as UTF-8 bytes, matching the charset declared in the
                    // Content-Type.
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    // Only 200 reads a body; any other code, such as 201 or 404, leaves the body
                    // null and is reported as onFailure with that code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(connection.getInputStream());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called after the try in every case, so each post gives exactly one callback.
                answer(callback, code, body);
            }
        }).start();
    }

    private void answer(final ResponseCallback callback, final int code, final String body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The body decides, not the code: a 200 with an empty body still calls onSuccess
                // with an empty string, and a 200 whose body could not be read calls
                // onFailure(200).
                if (body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(code);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until end of stream, then decodes the whole response as UTF-8 at
        // once, so a multi-byte character split between chunks stays intact.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
