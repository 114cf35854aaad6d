/*
 * Stand-in for the CSJ (Pangle) ad SDK's AdSlot: one ad request (code id, count, sizes). The
 * stand-in loaders build their ads from it.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Only codeId, adCount, the image sizes and mediaExtra have getters. The express sizes,
 * orientation, load type and other fields are stored unused, unlike the SDK, which picks and sizes
 * ads by them.
 */
public class AdSlot {
    private String codeId;
    private int adCount = 1;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    private boolean supportDeepLink;
    private String mediaExtra;
    private int orientation = TTAdConstant.VERTICAL;
    private int nativeAdType;
    private int adloadSeq;
    private String primeRit;
    private TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;

    private AdSlot() {
    }

    String getCodeId() {
        return codeId;
    }

    int getAdCount() {
        return adCount;
    }

    int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    String getMediaExtra() {
        return mediaExtra;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewAcceptedWidth = width;
            slot.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setNativeAdType(int nativeAdType) {
            slot.nativeAdType = nativeAdType;
            return this;
        }

        public Builder setAdloadSeq(int adloadSeq) {
            slot.adloadSeq = adloadSeq;
            return this;
        }

        public Builder setPrimeRit(String primeRit) {
            slot.primeRit = primeRit;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            slot.adLoadType = adLoadType;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
