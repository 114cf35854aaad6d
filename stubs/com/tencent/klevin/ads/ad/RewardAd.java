package com.tencent.klevin.ads.ad;

import standin.StandIn;

/**
 * Stand-in for the Klevin ad SDK's RewardAd: loading answers on the main thread with a reward
 * video built from the request; showing plays no video and reports show, completion, the reward
 * and close, in that order, as the SDK does when a user watches to the end.
 */
public class RewardAd {

    private final long posId;
    private RewardAdListener listener;
    private boolean shown;

    RewardAd(long posId) {
        this.posId = posId;
    }

    public static void load(final RewardAdRequest request, final RewardAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (request == null || request.posId <= 0 || request.adCount <= 0) {
                    listener.onAdLoadError(NativeAd.NO_AD, "no ad for this request");
                    return;
                }
                RewardAd ad = new RewardAd(request.posId);
                listener.onAdLoaded(ad);
                listener.onVideoPrepared(ad);
            }
        });
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RewardAdListener l = listener;
        if (l == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    l.onAdError(NativeAd.NO_AD, "ad " + posId + " already shown");
                    return;
                }
                shown = true;
                l.onAdShow();
                l.onVideoComplete();
                l.onReward();
                l.onAdClosed();
            }
        });
    }

    /** T is the loaded ad type. */
    public interface RewardAdLoadListener<T> {
        void onAdLoadError(int code, String message);

        void onAdLoaded(RewardAd ad);

        void onVideoPrepared(RewardAd ad);

        /** The untyped form of onAdLoaded; the SDK reports the typed one. */
        default void onAdLoaded(Object ad) {
            onAdLoaded((RewardAd) ad);
        }
    }

    public interface RewardAdListener {
        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String message);

        void onAdShow();

        void onAdSkip();

        void onReward();

        void onVideoComplete();
    }
}
