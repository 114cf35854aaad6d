package com.qumeng.advlib.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the Qumeng (Qutoutiao) ad SDK's IMultiAdObject: one loaded ad (native, splash or
 * reward video) and its event callbacks.
 */
public interface IMultiAdObject {

    /** Price in fen. */
    int getECPM();

    String getTitle();

    List<String> getImageUrls();

    /** 2 for a large image. */
    int getMaterialType();

    /** 0 for an ad that opens a page on click. */
    int getInteractionType();

    View getVideoView(Activity activity);

    String getAppPackageName();

    void bindEvent(ViewGroup container, List<View> clickViews, ADEventListener listener);

    void showRewardVideo(Activity activity, AdRequestParam.ADRewardVideoListener listener);

    void showSplashView(ViewGroup container, SplashEventListener listener);

    void destroy();

    interface ADEventListener {
        void onADExposed();

        void onAdClick();

        void onAdFailed(String message);
    }

    interface SplashEventListener {
        void onObShow();

        void onObClicked();

        void onObSkip();

        void onObTimeOver();
    }
}
