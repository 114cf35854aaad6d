/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTFeedAd: a feed ad with bidding notices and a video
 * listener. The stand-in ads are images, so the video listener is only held.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTFeedAd extends TTNativeAd {

    private VideoAdListener videoAdListener;
    private Double winPrice;
    private Double lossPrice;

    TTFeedAd(Context context, AdSlot slot, int index) {
        super(context, slot, index);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void win(Double auctionPrice) {
        this.winPrice = auctionPrice;
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        this.lossPrice = auctionPrice;
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
