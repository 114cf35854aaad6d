package com.torbedor.readBasics.net.network;

import android.app.Application;

import com.torbedor.readBasics.net.network.request.DownloadRequest;

import okhttp3.HttpUrl;

/**
 * The reading module's network client: the application it runs in, its debug switch and the base
 * URL that relative request paths resolve against.
 */
public final class NetworkClient {

    private static final NetworkClient INSTANCE = new NetworkClient();

    private Application application;
    private boolean debug;
    private volatile String baseUrl = "";

    private NetworkClient() {
    }

    public static void init(Application app, boolean debug) {
        INSTANCE.application = app;
        INSTANCE.debug = debug;
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public static DownloadRequest downLoad(String url) {
        HttpUrl base = HttpUrl.parse(INSTANCE.baseUrl);
        HttpUrl resolved = base == null ? null : base.resolve(url);
        return new DownloadRequest(resolved == null ? url : resolved.toString());
    }
}
