package com.mcto.sspsdk;

import android.content.Context;

/**
 * Stand-in for the iQiyi SSP ad SDK's QyClient: holds the client info and creates the ad loaders.
 */
public class QyClient {

    private QyClientInfo clientInfo;

    QyClient() {
    }

    public void setClientInfo(QyClientInfo info) {
        this.clientInfo = info;
    }

    public QyClientInfo getClientInfo() {
        return clientInfo;
    }

    public IQYNative createAdNative(Context context) {
        return new AdNative(context);
    }
}
