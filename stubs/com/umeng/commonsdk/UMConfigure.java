package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's UMConfigure: records the app key, channel and device type
 * given at pre-initialisation and initialisation. Nothing is sent anywhere.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static int deviceType;
    private static boolean preInitialized;
    private static boolean initialized;

    private UMConfigure() {
    }

    public static synchronized void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        preInitialized = true;
    }

    public static synchronized void init(Context context, String appKey, String channel, int deviceType,
                                         String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        initialized = true;
    }
}
