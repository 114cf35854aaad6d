/*
 * Percent, total length, speed and error code stay zero here because the stub downloads nothing.
 */
package com.cdo.oaps.api.download;

/**
 * Stand-in for the OPPO oaps download SDK's DownloadInfo: the state of one package's download.
 */
public class DownloadInfo {

    private final String pkgName;
    private int status = DownloadStatus.UNINITIALIZED.index();
    private float percent;
    private long totalLength;
    private long speed;
    private int errorCode;

    DownloadInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    void setStatus(DownloadStatus status) {
        this.status = status.index();
    }

    public String getPkgName() {
        return pkgName;
    }

    /** A DownloadStatus code. */
    public int getStatus() {
        return status;
    }

    public float getPercent() {
        return percent;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getSpeed() {
        return speed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "DownloadInfo{pkgName=" + pkgName + ", status=" + DownloadStatus.valueOf(status)
                + ", percent=" + percent + ", totalLength=" + totalLength + ", speed=" + speed
                + ", errorCode=" + errorCode + "}";
    }
}
