package com.mcto.sspsdk;

/**
 * Stand-in for the iQiyi SSP ad SDK's QySdk: hands out the one ad client of the process.
 */
public class QySdk {

    private static QyClient client;

    private QySdk() {
    }

    public static synchronized QyClient getAdClient() {
        if (client == null) {
            client = new QyClient();
        }
        return client;
    }
}
