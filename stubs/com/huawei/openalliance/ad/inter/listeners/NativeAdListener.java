package com.huawei.openalliance.ad.inter.listeners;

import com.huawei.openalliance.ad.inter.data.INativeAd;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Huawei PPS ad SDK's NativeAdListener: the result of a NativeAdLoader, ads
 * grouped by ad id.
 */
public interface NativeAdListener {
    void onAdFailed(int errorCode);

    void onAdsLoaded(Map<String, List<INativeAd>> ads);
}
