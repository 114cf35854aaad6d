package com.zalnera.sdk.pplibrary.common;

import android.app.Application;

/**
 * Stand-in for the PP login SDK's PpSdkConfig: records the application, app key and secret given
 * at initialisation and tells the caller whether initialisation succeeded (it needs all three).
 * The other values are accepted as given. Nothing is sent anywhere.
 */
public class PpSdkConfig {

    public static Application application;

    private static String appKey;
    private static String appSecret;
    private static boolean initialized;
    private static boolean prohibit;

    private PpSdkConfig() {
    }

    public static void init(Application app, String key, String secret, String value1, String value2,
                            String value3, InitListener listener, String extraValue, boolean agreePrivacy) {
        boolean success = app != null && key != null && key.length() > 0 && secret != null && secret.length() > 0;
        synchronized (PpSdkConfig.class) {
            application = app;
            appKey = key;
            appSecret = secret;
            initialized = success;
        }
        if (listener != null) {
            listener.initComplete(success, success ? "init complete" : "app, key and secret are required");
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Whether the channel is barred from signing in; no channel is barred here. */
    public static synchronized boolean getProhibit() {
        return prohibit;
    }

    public interface InitListener {
        void initComplete(boolean success, String msg);
    }
}
