/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTRewardVideoAd: a reward video built from its request.
 * Showing it plays no video; it reports show, completion, the reward and close, in that order, on
 * the main thread as the SDK does when a user watches to the end.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import standin.StandIn;

import java.util.HashMap;
import java.util.Map;

public class TTRewardVideoAd {

    private final String codeId;
    private final String mediaExtra;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private RewardAdInteractionListener interactionListener;
    private TTAppDownloadListener downloadListener;
    private boolean showDownLoadBar;
    private Double price;
    private Double winPrice;
    private Double lossPrice;

    TTRewardVideoAd(AdSlot slot) {
        this.codeId = slot.getCodeId();
        this.mediaExtra = slot.getMediaExtra();
        mediaExtraInfo.put("price", StandIn.price(codeId));
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setShowDownLoadBar(boolean show) {
        this.showDownLoadBar = show;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Win and loss prices are only stored here; no bidding result is sent anywhere.
     */
    public void win(Double auctionPrice) {
        this.winPrice = auctionPrice;
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        this.lossPrice = auctionPrice;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener listener = interactionListener;
        if (listener == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                // The reward name is the slot's media extra and the amount is fixed at 1, always
                // reported as verified. The SDK reports the reward set up for the slot instead.
                String rewardName = mediaExtra != null ? mediaExtra : "";
                listener.onRewardVerify(true, 1, rewardName, 0, "");
                Bundle extra = new Bundle();
                extra.putString("reward_name", rewardName);
                extra.putInt("reward_amount", 1);
                listener.onRewardArrived(true, 0, extra);
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        default void onSkippedVideo() {
        }
    }
}
