package com.mcto.sspsdk;

/**
 * Stand-in for the iQiyi SSP ad SDK's QyImage: one image of a native ad.
 */
public class QyImage {

    private final String httpUrl;

    QyImage(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }
}
