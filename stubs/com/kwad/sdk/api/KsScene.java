/*
 * Stand-in for the Kuaishou ad SDK's KsScene: one ad request (position id, ad count). The stand-in
 * load manager builds its ads from it.
 */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;

public class KsScene {
    private final long posId;
    private int adNum = 1;
    private boolean needShowMiniWindow;
    private NativeAdExtraData nativeAdExtraData;

    private KsScene(long posId) {
        this.posId = posId;
    }

    long getPosId() {
        return posId;
    }

    int getAdNum() {
        return adNum;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public Builder needShowMiniWindow(boolean needShowMiniWindow) {
            scene.needShowMiniWindow = needShowMiniWindow;
            return this;
        }

        public Builder setNativeAdExtraData(NativeAdExtraData extraData) {
            scene.nativeAdExtraData = extraData;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
