package com.torbedor.app.net.api;

import java.io.IOException;

/**
 * Result of one request sent through PluginRely.getUrlString. Called on the request's worker thread.
 */
public interface IHttpListener {

    /** Any HTTP status that came back, including 4xx and 5xx. */
    void onSuccess(HttpResponse response) throws IOException;

    /** No response: connection, timeout or read error. */
    void onFail(Exception e);
}
