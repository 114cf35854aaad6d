package com.tencent.klevin.ads.ad;

/**
 * Stand-in for the Klevin ad SDK's AppDownloadListener: the download states of an app ad.
 */
public interface AppDownloadListener {
    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadStart(long totalBytes, String fileName, String appName);

    void onIdle();

    void onInstalled(String fileName, String appName);
}
