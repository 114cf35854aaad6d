package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu Mobads SDK's SplashInteractionListener: the load, cache, show, click and
 * close callbacks of a SplashAd.
 */
public interface SplashInteractionListener {
    /** The ad is loaded and its price is known. */
    void onAdShowed();

    void onCacheSuccess();

    void onCacheFailed();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onLpClosed();
}
