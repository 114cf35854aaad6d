package com.huawei.openalliance.ad.inter.listeners;

/**
 * Stand-in for the Huawei PPS ad SDK's AdActionListener: the click and show callbacks of a
 * PPSSplashView.
 */
public interface AdActionListener {
    void onAdClick();

    void onAdShowed();
}
