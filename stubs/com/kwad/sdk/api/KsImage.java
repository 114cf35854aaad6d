/*
 * Stand-in for the Kuaishou ad SDK's KsImage: one image of an ad, with its size.
 */
package com.kwad.sdk.api;

public class KsImage {
    private final int width;
    private final int height;
    private final String imageUrl;

    KsImage(int width, int height, String imageUrl) {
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
