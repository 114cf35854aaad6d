package com.mcto.sspsdk;

import android.view.View;

/**
 * Stand-in for the iQiyi SSP ad SDK's IQySplash: a loaded splash ad and its view.
 */
public interface IQySplash {

    View getSplashView();

    void setSplashInteractionListener(IAdInteractionListener listener);

    interface IAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdSkip();

        void onAdTimeOver();
    }
}
