package com.huawei.openalliance.ad.inter.listeners;

/**
 * Stand-in for the Huawei PPS ad SDK's AdListener: the load callbacks of a PPSSplashView.
 */
public interface AdListener {
    void onAdDismissed();

    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();
}
