/*
 * The three factory methods return the same plain Builder, so a slot does not record which kind of
 * request it was built for. adCount defaults to 1 and every other option to its zero value.
 * AdNative reads only codeId and adCount, so in this stub mute, orientation, timeout and the other
 * options have no effect.
 */
package com.mcto.sspsdk;

/**
 * Stand-in for the iQiyi SSP ad SDK's QyAdSlot: the code id, count and options of a reward, native
 * or splash request.
 */
public class QyAdSlot {

    final String codeId;
    final int adType;
    final int adCount;
    final boolean mute;
    final int rewardVideoAdOrientation;
    final QyVideoPlayOption videoPlayOption;
    final boolean autoDownloadInLandingPage;
    final boolean supportPreRequest;
    final int splashLogo;
    final int timeout;

    QyAdSlot(Builder b) {
        this.codeId = b.codeId;
        this.adType = b.adType;
        this.adCount = b.adCount;
        this.mute = b.mute;
        this.rewardVideoAdOrientation = b.rewardVideoAdOrientation;
        this.videoPlayOption = b.videoPlayOption;
        this.autoDownloadInLandingPage = b.autoDownloadInLandingPage;
        this.supportPreRequest = b.supportPreRequest;
        this.splashLogo = b.splashLogo;
        this.timeout = b.timeout;
    }

    public static Builder newQyAwardAdSlot() {
        return new Builder();
    }

    public static Builder newQyNativeAdSlot() {
        return new Builder();
    }

    public static Builder newQySplashAdSlot() {
        return new Builder();
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private int adType;
        private int adCount = 1;
        private boolean mute;
        private int rewardVideoAdOrientation;
        private QyVideoPlayOption videoPlayOption;
        private boolean autoDownloadInLandingPage;
        private boolean supportPreRequest;
        private int splashLogo;
        private int timeout;

        public Builder codeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder adType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder adCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder isMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder mute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder rewardVideoAdOrientation(int orientation) {
            this.rewardVideoAdOrientation = orientation;
            return this;
        }

        public Builder videoPlayOption(QyVideoPlayOption option) {
            this.videoPlayOption = option;
            return this;
        }

        public Builder autoDownloadInLandingPage(boolean auto) {
            this.autoDownloadInLandingPage = auto;
            return this;
        }

        public Builder supportPreRequest(boolean support) {
            this.supportPreRequest = support;
            return this;
        }

        public Builder splashLogo(int logoResId) {
            this.splashLogo = logoResId;
            return this;
        }

        public Builder timeout(int millis) {
            this.timeout = millis;
            return this;
        }

        public QyAdSlot build() {
            return new QyAdSlot(this);
        }
    }
}
