package com.monitor.cloudmessage;

/**
 * Stand-in for the APM Insight SDK's CloudMessageManager, which fetches and runs the commands the
 * APM server sends. There is no APM server here: the stand-in only counts the times it was told
 * that the network is back, when the SDK would look for pending commands.
 */
public class CloudMessageManager {

    private static final CloudMessageManager INSTANCE = new CloudMessageManager();

    private int networkAvailableCount;

    private CloudMessageManager() {
    }

    public static CloudMessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onNetworkAvailable() {
        networkAvailableCount++;
    }

    /** How often onNetworkAvailable was called. */
    public synchronized int getNetworkAvailableCount() {
        return networkAvailableCount;
    }
}
