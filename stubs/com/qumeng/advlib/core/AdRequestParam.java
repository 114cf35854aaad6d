package com.qumeng.advlib.core;

import android.os.Bundle;

/**
 * Stand-in for the Qumeng (Qutoutiao) ad SDK's AdRequestParam: the slot id, ad type, extras and
 * load listener of one request, and the SDK's load and reward-video callbacks.
 */
public class AdRequestParam {

    final String adslotID;
    final int adType;
    final Bundle extraBundle;
    final ADLoadListener adLoadListener;

    AdRequestParam(Builder b) {
        this.adslotID = b.adslotID;
        this.adType = b.adType;
        this.extraBundle = b.extraBundle;
        this.adLoadListener = b.adLoadListener;
    }

    public String getAdslotID() {
        return adslotID;
    }

    public int getAdType() {
        return adType;
    }

    public static class Builder {
        private String adslotID;
        private int adType;
        private Bundle extraBundle;
        private ADLoadListener adLoadListener;

        public Builder adslotID(String adslotID) {
            this.adslotID = adslotID;
            return this;
        }

        public Builder adType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder extraBundle(Bundle extraBundle) {
            this.extraBundle = extraBundle;
            return this;
        }

        public Builder adLoadListener(ADLoadListener listener) {
            this.adLoadListener = listener;
            return this;
        }

        public AdRequestParam build() {
            return new AdRequestParam(this);
        }
    }

    public interface ADLoadListener {
        void onADLoaded(IMultiAdObject ad);

        void onAdFailed(String message);
    }

    public interface ADRewardVideoListener {
        void onAdClick(Bundle bundle);

        void onAdClose(Bundle bundle);

        void onAdShow(Bundle bundle);

        void onReward(Bundle bundle);

        void onSkippedVideo(Bundle bundle);

        void onVideoComplete(Bundle bundle);

        void onVideoError(Bundle bundle);
    }
}
