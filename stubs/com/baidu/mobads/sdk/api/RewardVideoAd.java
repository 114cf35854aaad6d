package com.baidu.mobads.sdk.api;

import android.content.Context;

import standin.StandIn;

/**
 * Stand-in for the Baidu Mobads SDK's RewardVideoAd: loading builds the ad from its ad place id;
 * showing plays no video and reports show, completion, the reward and close, in that order, on
 * the main thread as the SDK does when a user watches to the end.
 */
public class RewardVideoAd {

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean loaded;
    private int downloadAppConfirmPolicy;
    private boolean useRewardCountdown;
    private boolean showDialogOnSkip;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * These three settings are stored and never read, so this stub shows no download confirm,
     * countdown or skip dialog. The SDK applies them while the video plays.
     */
    public void setDownloadAppConfirmPolicy(int policy) {
        this.downloadAppConfirmPolicy = policy;
    }

    public void setUseRewardCountdown(boolean use) {
        this.useRewardCountdown = use;
    }

    public void setShowDialogOnSkip(boolean show) {
        this.showDialogOnSkip = show;
    }

    public String getECPMLevel() {
        return loaded ? String.valueOf(StandIn.price(adPlaceId)) : "";
    }

    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isEmpty(adPlaceId)) {
                    if (listener != null) {
                        listener.onAdFailed("ad place id is empty");
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                    listener.onVideoDownloadSuccess();
                }
            }
        });
    }

    public void show() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!loaded) {
                    listener.onAdFailed("ad not loaded");
                    return;
                }
                loaded = false;
                // All four callbacks run back to back in one task. onAdSkip and onAdClick are
                // never reported here, unlike the SDK, which reports them when a user skips or
                // taps the ad.
                listener.onAdShow();
                listener.playCompletion();
                listener.onRewardVerify(true);
                listener.onAdClose(1f);
            }
        });
    }

    public interface RewardVideoAdListener {
        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void onAdLoaded();

        void onAdShow();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean rewardVerify);

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();

        void playCompletion();
    }
}
