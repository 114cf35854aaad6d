package com.mcto.sspsdk;

/**
 * Stand-in for the iQiyi SSP ad SDK's IQyAppDownloadListener: the download states of an app ad.
 */
public interface IQyAppDownloadListener {
    void onDownloadActive(float progress, String fileName);

    void onDownloadFailed(String fileName);

    void onDownloadFinished(String fileName);

    void onDownloadPaused(float progress, String fileName);

    void onIdle();

    void onInstalled(String fileName);
}
