/*
 * AdNative never calls onTimeout, because its loads answer without waiting on a server.
 */
package com.mcto.sspsdk;

import java.util.List;

/**
 * Stand-in for the iQiyi SSP ad SDK's IQYNative: the ad loader a QyClient creates.
 */
public interface IQYNative {

    void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener);

    void loadNativeAd(QyAdSlot slot, QYNativeAdListener listener);

    void loadSplashAd(QyAdSlot slot, SplashAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code);

        void onRewardVideoAdLoad(IQyRewardVideoAd ad);
    }

    interface QYNativeAdListener {
        void onError(int code);

        void onNativeAdLoad(List<IQyNativeAd> ads);
    }

    interface SplashAdListener {
        void onError(int code);

        void onSplashAdLoad(IQySplash splash);

        void onTimeout();
    }
}
