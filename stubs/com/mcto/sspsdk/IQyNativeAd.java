/*
 * AdNative's ads always report template type 0 and click-through type 0. They never call the video
 * or download listeners they are given.
 */
package com.mcto.sspsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the iQiyi SSP ad SDK's IQyNativeAd: the data and interaction of one native ad.
 */
public interface IQyNativeAd {

    String getTitle();

    String getButtonText();

    QyImage getIcon();

    QyImage getCoverImage();

    /** 0 banner 2:1 image, 1 16:9 video, 2 9:16 image, 3 9:16 video, 4 1:1 image, 5 16:3 image. */
    int getTemplateType();

    /** 0 web page, 11 app download, 14 app deep link. */
    int getClickThroughType();

    View getAdView();

    void render();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    View dislikeView, IQyNativeAdInteractionListener listener);

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(IQyAppDownloadListener listener);

    void setAppVideoAdListener(IQyVideoAdListener listener);

    interface IQyNativeAdInteractionListener {
        void onAdButtonClick(View view, IQyNativeAd ad);

        void onAdClicked(View view, IQyNativeAd ad);

        void onAdClose(IQyNativeAd ad);

        void onAdShow(IQyNativeAd ad);
    }

    interface IQyVideoAdListener {
        void onProgressUpdate(IQyNativeAd ad, long current, long duration);

        void onVideoAdComplete(IQyNativeAd ad);

        void onVideoAdContinuePlay(IQyNativeAd ad);

        void onVideoAdPaused(IQyNativeAd ad);

        void onVideoAdStartPlay(IQyNativeAd ad);

        void onVideoError(IQyNativeAd ad, int errorCode, int extraCode);

        void onVideoLoad(IQyNativeAd ad);
    }
}
