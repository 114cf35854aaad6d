package com.tencent.klevin.ads.ad;

/**
 * Stand-in for the Klevin ad SDK's NativeImage: one image of a native ad.
 */
public class NativeImage {

    private final int width;
    private final int height;
    private final String imageUrl;

    NativeImage(int width, int height, String imageUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
