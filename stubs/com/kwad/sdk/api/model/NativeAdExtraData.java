/*
 * Stand-in for the Kuaishou ad SDK's NativeAdExtraData: extra options of a native ad request.
 */
package com.kwad.sdk.api.model;

public class NativeAdExtraData {
    private boolean enableShake;

    public NativeAdExtraData setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
        return this;
    }
}
