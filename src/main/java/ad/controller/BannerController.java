package ad.controller;

import android.view.View;

/**
 * Banner controller; adds fetching, its view, refresh and visibility changes.
 */
public interface BannerController extends AdController {
    void onVisibilityChanged(boolean visible);

    void fetchAd();

    View getView();

    void setRefresh(int refresh);

    void setAutoRefresh(boolean enabled);
}
