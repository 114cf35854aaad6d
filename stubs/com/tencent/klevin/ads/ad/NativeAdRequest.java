package com.tencent.klevin.ads.ad;

/**
 * Stand-in for the Klevin ad SDK's NativeAdRequest: the position id and ad count of a native
 * request.
 */
public class NativeAdRequest {

    final long posId;
    final int adCount;

    NativeAdRequest(Builder b) {
        this.posId = b.posId;
        this.adCount = b.adCount;
    }

    public static class Builder {
        private long posId;
        private int adCount = 1;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
