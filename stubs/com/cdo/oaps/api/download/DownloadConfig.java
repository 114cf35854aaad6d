/*
 * The setters only store values, and nothing in these stubs reads them back.
 */
package com.cdo.oaps.api.download;

/**
 * Stand-in for the OPPO oaps download SDK's DownloadConfig: the key, secret and options the
 * download service is set up with.
 */
public class DownloadConfig {

    private String key;
    private String secret;
    private boolean isolatedDownload;
    private boolean autoDelApk;
    private boolean authToken;
    private String saveDir;

    public DownloadConfig setKey(String key) {
        this.key = key;
        return this;
    }

    public DownloadConfig setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public DownloadConfig setIsolatedDownload(boolean isolatedDownload) {
        this.isolatedDownload = isolatedDownload;
        return this;
    }

    public DownloadConfig setAutoDelApk(boolean autoDelApk) {
        this.autoDelApk = autoDelApk;
        return this;
    }

    public DownloadConfig setAuthToken(boolean authToken) {
        this.authToken = authToken;
        return this;
    }

    public DownloadConfig setSaveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }
}
