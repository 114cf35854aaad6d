package com.huawei.openalliance.ad.inter.data;

import java.util.List;

/**
 * Stand-in for the Huawei PPS ad SDK's INativeAd: the data of one native ad.
 */
public interface INativeAd {
    String getTitle();

    String getDescription();

    ImageInfo getIcon();

    List<ImageInfo> getImageInfos();

    /** The promoted app, or null when the ad is not an app download. */
    AppInfo getAppInfo();
}
