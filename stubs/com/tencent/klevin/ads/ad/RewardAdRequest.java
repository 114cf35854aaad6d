package com.tencent.klevin.ads.ad;

/**
 * Stand-in for the Klevin ad SDK's RewardAdRequest: the position id, ad count, mute flag and
 * reward time of a reward-video request.
 */
public class RewardAdRequest {

    final long posId;
    final int adCount;
    final boolean autoMute;
    final int rewardTime;

    RewardAdRequest(Builder b) {
        this.posId = b.posId;
        this.adCount = b.adCount;
        this.autoMute = b.autoMute;
        this.rewardTime = b.rewardTime;
    }

    public static class Builder {
        private long posId;
        private int adCount = 1;
        private boolean autoMute;
        private int rewardTime;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder autoMute(boolean autoMute) {
            this.autoMute = autoMute;
            return this;
        }

        /** Seconds a user must watch to earn the reward. */
        public Builder setRewardTime(int seconds) {
            this.rewardTime = seconds;
            return this;
        }

        public RewardAdRequest build() {
            return new RewardAdRequest(this);
        }
    }
}
