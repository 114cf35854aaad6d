package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu Mobads SDK's RequestParameters: the size, download-confirm policy and
 * extras of a feed or splash request.
 */
public class RequestParameters {

    /**
     * Only width and height are read here, by NativeResponse. The download-confirm policy and
     * extras are kept but never used, unlike the SDK, which applies them to the request.
     */
    final int width;
    final int height;
    final int downloadAppConfirmPolicy;
    final Map<String, String> extras;

    RequestParameters(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
        this.extras = new HashMap<>(builder.extras);
    }

    public static class Builder {
        private int width;
        private int height;
        private int downloadAppConfirmPolicy;
        private final Map<String, String> extras = new HashMap<>();

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
