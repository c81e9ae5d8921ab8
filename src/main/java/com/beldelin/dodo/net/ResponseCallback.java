/*
 * Two outcomes of one request: onSuccess carries the response text, onFailure only an int code and
 * no body.
 */
package com.beldelin.dodo.net;

/**
 * The answer to an ApiClient request, on the main thread: the body of an HTTP 200, else the HTTP
 * status (-1 when no answer came).
 */
public interface ResponseCallback {

    void onFailure(int errorCode);

    void onSuccess(String body);
}
