package download;

/**
 * Told of an ApkDownloader's progress, by the downloader's key.
 */
public interface DownloadListener {

    void onDownloadComplete(String key);

    /**
     * again: a retry of a download already announced, which needs no new notification.
     */
    void onDownloadStart(String key, boolean again);

    /**
     * The apk was already complete on disk, so nothing had to be downloaded.
     */
    void onApkReady(String key);

    void onDownloadFail(String key, boolean again);

    void onDownloadProgress(String key);
}
