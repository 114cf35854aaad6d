package com.tencent.klevin.ads.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Klevin ad SDK's NativeAd: loading answers on the main thread with plain image
 * ads built from the request (position id, count). Registering views wires clicks and exposure the
 * way the SDK does; the download listener reports the idle state of an app that was never
 * downloaded.
 */
public class NativeAd {

    public static final int MEDIA_MODE_IMAGE = 1001;
    public static final int MEDIA_MODE_VIDEO = 1002;

    /** The SDK's "no ad" code. */
    static final int NO_AD = 1;

    private final long posId;
    private final int index;
    private Context context;
    private View adView;
    private boolean destroyed;

    NativeAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public static void load(final NativeAdRequest request, final NativeAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (request == null || request.posId <= 0 || request.adCount <= 0) {
                    listener.onAdLoadError(NO_AD, "no ad for this request");
                    return;
                }
                List<NativeAd> ads = new ArrayList<>(request.adCount);
                for (int i = 1; i <= request.adCount; i++) {
                    ads.add(new NativeAd(request.posId, i));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public int getMediaMode() {
        return MEDIA_MODE_IMAGE;
    }

    public String getTitle() {
        return "Klevin ad " + posId + " #" + index;
    }

    public String getDescription() {
        return "Klevin stand-in ad for position " + posId + ", number " + index;
    }

    public List<NativeImage> getImageList() {
        List<NativeImage> images = new ArrayList<>(1);
        images.add(new NativeImage(getAdViewWidth(), getAdViewHeight(),
                StandIn.imageUrl("klevin", posId, index, "image")));
        return images;
    }

    public int getAdViewWidth() {
        return 1280;
    }

    public int getAdViewHeight() {
        return 720;
    }

    public String getDownloadButtonLabel() {
        return "查看详情";
    }

    /** The view the ad renders in; it exists once views are registered. */
    public View getAdView() {
        if (adView == null && context != null) {
            adView = new FrameLayout(context);
        }
        return adView;
    }

    public void setDownloadListener(final AppDownloadListener listener) {
        if (listener == null || destroyed) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onIdle();
            }
        });
    }

    /** Clicks on clickViews report onAdClick; the ad is shown once the container is on screen. */
    public void registerAdInteractionViews(Activity activity, ViewGroup container, List<View> clickViews,
                                           final AdInteractionListener listener) {
        this.context = activity;
        if (listener == null) {
            return;
        }
        if (destroyed) {
            listener.onAdError(this, NO_AD, "ad destroyed");
            return;
        }
        for (View v : clickViews != null ? clickViews : Collections.<View>emptyList()) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClick(NativeAd.this, view);
                    }
                });
            }
        }
        if (container != null) {
            StandIn.whenAttached(container, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(NativeAd.this);
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        adView = null;
    }

    /** T is the list of loaded ads. */
    public interface NativeAdLoadListener<T> {
        void onAdLoadError(int code, String message);

        void onAdLoaded(T ads);
    }

    public interface AdInteractionListener {
        void onAdClick(NativeAd ad, View view);

        void onAdError(NativeAd ad, int code, String message);

        void onAdShow(NativeAd ad);

        void onDetailClick(NativeAd ad, View view);
    }
}
