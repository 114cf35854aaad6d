/*
 * Stand-in for the CSJ (Pangle) ad SDK's entry point TTAdSdk: hands out the one ad manager. The
 * stand-in needs no start-up, so it counts as initialised.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static boolean isInitSuccess() {
        return true;
    }
}
