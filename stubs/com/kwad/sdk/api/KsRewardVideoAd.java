/*
 * Stand-in for the Kuaishou ad SDK's KsRewardVideoAd: a reward video built from its request.
 * Showing it plays no video; it reports play start, play end, the reward and the page closing, in
 * that order, on the main thread as the SDK does when a user watches to the end.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import standin.StandIn;

public class KsRewardVideoAd {

    private final long posId;
    private RewardAdInteractionListener interactionListener;
    private int bidEcpm;
    private int exposureFailedCode;
    private AdExposureFailedReason exposureFailedReason;

    KsRewardVideoAd(KsScene scene) {
        this.posId = scene.getPosId();
    }

    public int getECPM() {
        return StandIn.ecpm(posId);
    }

    public void setBidEcpm(int bidEcpm) {
        this.bidEcpm = bidEcpm;
    }

    public void reportAdExposureFailed(int code, AdExposureFailedReason reason) {
        this.exposureFailedCode = code;
        this.exposureFailedReason = reason;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final RewardAdInteractionListener listener = interactionListener;
        if (listener == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
                listener.onVideoPlayEnd();
                listener.onRewardVerify();
                listener.onPageDismiss();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoSkipToEnd(long playDuration);

        void onVideoPlayStart();

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        default void onExtraRewardVerify(int extraRewardType) {
        }
    }
}
