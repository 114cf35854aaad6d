package com.cdo.oaps.api.download;

/**
 * Stand-in for the OPPO oaps download SDK's DownloadStatus: the states of an app download, each
 * with the int code a DownloadInfo carries.
 */
public enum DownloadStatus {
    UNINITIALIZED(-1),
    STARTED(0),
    PREPARE(1),
    PAUSED(2),
    FINISHED(3),
    INSTALLING(4),
    INSTALLED(5),
    FAILED(6),
    RESERVED(7);

    private final int index;

    DownloadStatus(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    /** The status with this code; UNINITIALIZED for an unknown code. */
    public static DownloadStatus valueOf(int index) {
        for (DownloadStatus status : values()) {
            if (status.index == index) {
                return status;
            }
        }
        return UNINITIALIZED;
    }
}
