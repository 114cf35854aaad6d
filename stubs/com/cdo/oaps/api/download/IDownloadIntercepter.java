package com.cdo.oaps.api.download;

/**
 * Stand-in for the OPPO oaps download SDK's IDownloadIntercepter: receives every change of a
 * download's state once registered with DownloadApi.
 */
public abstract class IDownloadIntercepter {

    public abstract void onChange(DownloadInfo info);
}
