package com.huawei.openalliance.ad.inter.data;

/**
 * Stand-in for the Huawei PPS ad SDK's ImageInfo: one image of a native ad.
 */
public class ImageInfo {

    private final String url;
    private final int width;
    private final int height;

    public ImageInfo(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
