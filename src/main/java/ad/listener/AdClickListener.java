package ad.listener;

import ad.config2.SelfRenderDownloadInfo;

/**
 * Follows the download and install state of an ad's app, registered per package name.
 */
public interface AdClickListener
{
    void onDownloadStateChanged(SelfRenderDownloadInfo info);

    default void onDownloadInfoChanged(SelfRenderDownloadInfo info) {
        onDownloadStateChanged(info);
    }

    /**
     * The ad's view is gone; drop what is held for it.
     */
    default void release() {
    }
}
