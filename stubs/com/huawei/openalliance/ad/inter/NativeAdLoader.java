/*
 * Builds one ad per non-empty ad id locally and posts the result to the main thread, with no
 * network request and with deviceType and test ignored; the real SDK fetches its ads from its ad
 * server.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.data.AppInfo;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Huawei PPS ad SDK's NativeAdLoader: loads one native ad per ad id, built from
 * that id, and answers on the main thread.
 */
public class NativeAdLoader {

    /** The SDK's "no ad" code. */
    static final int NO_AD = 204;

    private final Context context;
    private final String[] adIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        this.context = context;
        this.adIds = adIds;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(int deviceType, boolean test) {
        final NativeAdListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, List<INativeAd>> ads = new HashMap<>();
                if (adIds != null) {
                    for (String adId : adIds) {
                        if (adId != null && adId.length() > 0) {
                            List<INativeAd> list = new ArrayList<>(1);
                            list.add(new PlainNativeAd(adId));
                            ads.put(adId, list);
                        }
                    }
                }
                if (ads.isEmpty()) {
                    l.onAdFailed(NO_AD);
                } else {
                    l.onAdsLoaded(ads);
                }
            }
        });
    }

    /** A native ad whose title, text and images come from its ad id. */
    static final class PlainNativeAd implements INativeAd {
        private final String adId;

        PlainNativeAd(String adId) {
            this.adId = adId;
        }

        @Override
        public String getTitle() {
            return "Huawei ad " + adId;
        }

        @Override
        public String getDescription() {
            return "Huawei PPS stand-in ad for ad id " + adId;
        }

        @Override
        public ImageInfo getIcon() {
            return new ImageInfo(imageUrl("icon"), 108, 108);
        }

        @Override
        public List<ImageInfo> getImageInfos() {
            List<ImageInfo> images = new ArrayList<>(1);
            images.add(new ImageInfo(imageUrl("image"), 1280, 720));
            return images;
        }

        @Override
        public AppInfo getAppInfo() {
            return null;
        }

        private String imageUrl(String kind) {
            return "file:///android_asset/standin/pps_" + adId + "_" + kind + ".png";
        }
    }
}
