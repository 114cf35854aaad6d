package com.qumeng.advlib.api;

import com.qumeng.advlib.core.IMultiAdRequest;

/**
 * Stand-in for the Qumeng (Qutoutiao) ad SDK's AiClkAdManager: creates the ad requests.
 */
public class AiClkAdManager {

    private static AiClkAdManager instance;

    private AiClkAdManager() {
    }

    public static synchronized AiClkAdManager getInstance() {
        if (instance == null) {
            instance = new AiClkAdManager();
        }
        return instance;
    }

    public IMultiAdRequest createAdRequest() {
        return IMultiAdRequest.create();
    }
}
