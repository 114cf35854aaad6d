package com.mcto.sspsdk;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for the iQiyi SSP ad SDK's IQyRewardVideoAd: a loaded reward video.
 */
public interface IQyRewardVideoAd {

    void showRewardVideoAd(Activity activity);

    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    interface IAdInteractionListener {
        void onAdClick();

        void onAdClose();

        void onAdNextShow();

        void onAdShow();

        void onRewardVerify(HashMap<String, Object> extra);

        void onVideoComplete();

        void onVideoError(int code);
    }
}
