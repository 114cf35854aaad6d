/*
 * Stand-in for the Kuaishou ad SDK's KsNativeAd: a self-rendered ad whose texts, images and eCPM
 * come from the request that loaded it. The stand-in ads are single images.
 */
package com.kwad.sdk.api;

import standin.StandIn;

import java.util.ArrayList;
import java.util.List;

public class KsNativeAd {

    /** Material type of a single-image ad. */
    static final int MATERIAL_TYPE_SINGLE_IMG = 2;

    private final long posId;
    private final int index;

    KsNativeAd(KsScene scene, int index) {
        this.posId = scene.getPosId();
        this.index = index;
    }

    public int getECPM() {
        return StandIn.ecpm(posId);
    }

    public int getMaterialType() {
        return MATERIAL_TYPE_SINGLE_IMG;
    }

    public String getProductName() {
        return "Kuaishou ad " + posId + " #" + index;
    }

    public String getAdDescription() {
        return "Kuaishou stand-in ad for position " + posId + ", number " + index;
    }

    public List<KsImage> getImageList() {
        List<KsImage> images = new ArrayList<>(1);
        images.add(new KsImage(1280, 720, StandIn.imageUrl("ks", posId, index, "image")));
        return images;
    }

    /** Image ads have no video, so no cover. */
    public KsImage getVideoCoverImage() {
        return null;
    }
}
