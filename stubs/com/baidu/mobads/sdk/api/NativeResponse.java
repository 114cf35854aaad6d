package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import standin.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu Mobads SDK's NativeResponse: one feed ad whose title, text, images and
 * price come from the request that loaded it. Registering views wires clicks and exposure the way
 * the SDK does.
 */
public class NativeResponse {

    /** How long a loaded ad stays usable, as the SDK's isAdAvailable reports it. */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    public enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    private final String adPlaceId;
    private final int index;
    private final int width;
    private final int height;
    private final long loadTime = SystemClock.elapsedRealtime();
    private String biddingResult;

    NativeResponse(String adPlaceId, int index, RequestParameters params) {
        this.adPlaceId = adPlaceId;
        this.index = index;
        this.width = params != null && params.width > 0 ? params.width : 640;
        this.height = params != null && params.height > 0 ? params.height : 360;
    }

    public String getTitle() {
        return "Baidu ad " + adPlaceId + " #" + index;
    }

    public String getDesc() {
        return "Baidu stand-in ad for ad place " + adPlaceId + ", number " + index;
    }

    public String getImageUrl() {
        return StandIn.imageUrl("baidu", adPlaceId, index, "image");
    }

    public List<String> getMultiPicUrls() {
        List<String> urls = new ArrayList<>(1);
        urls.add(getImageUrl());
        return urls;
    }

    public String getIconUrl() {
        return StandIn.imageUrl("baidu", adPlaceId, index, "icon");
    }

    public String getAdLogoUrl() {
        return StandIn.imageUrl("baidu", adPlaceId, index, "logo");
    }

    public int getMainPicWidth() {
        return width;
    }

    public int getMainPicHeight() {
        return height;
    }

    public int getContainerWidth() {
        return width;
    }

    public int getContainerHeight() {
        return height;
    }

    public String getECPMLevel() {
        return String.valueOf(StandIn.price(adPlaceId));
    }

    public boolean isNeedDownloadApp() {
        return false;
    }

    /** Download progress or state; -1 as the ad downloads nothing. */
    public int getDownloadStatus() {
        return -1;
    }

    public String getAppPackage() {
        return "";
    }

    public boolean isAdAvailable(Context context) {
        return SystemClock.elapsedRealtime() - loadTime < VALID_MILLIS;
    }

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    /** "normal" for an image ad, "video" for a video one. */
    public String getAdMaterialType() {
        return getMaterialType() == MaterialType.VIDEO ? "video" : "normal";
    }

    public void biddingSuccess(String secondPrice) {
        this.biddingResult = "win:" + secondPrice;
    }

    public void biddingFail(String reason) {
        this.biddingResult = "loss:" + reason;
    }

    /** The shake view of a shake ad; null as these ads are not shake ads. */
    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        return null;
    }

    /**
     * Clicks on clickViews and creativeViews report onAdClick. The ad is exposed once the
     * container is on screen.
     */
    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        };
        for (View v : clickViews != null ? clickViews : Collections.<View>emptyList()) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
        for (View v : creativeViews != null ? creativeViews : Collections.<View>emptyList()) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
        if (container != null && listener != null) {
            StandIn.whenAttached(container, new Runnable() {
                @Override
                public void run() {
                    listener.onADExposed();
                }
            });
        }
    }

    public interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    public interface AdShakeViewListener {
        void onDismiss();
    }
}
