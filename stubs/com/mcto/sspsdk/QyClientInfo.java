package com.mcto.sspsdk;

/**
 * Stand-in for the iQiyi SSP ad SDK's QyClientInfo: the request information of the ad client.
 */
public class QyClientInfo {

    QyClientInfo() {
    }

    public static Builder newQyAdsClientInfo() {
        return new Builder();
    }

    public static class Builder {
        public QyClientInfo build() {
            return new QyClientInfo();
        }
    }
}
