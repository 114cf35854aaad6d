package ad.controller;

import android.view.View;

/**
 * Banner controller; adds fetching, its view, refresh and auto-close.
 */
public interface BannerController extends AdController {
    void autoCloseEnable(boolean autoCloseEnable);

    void fetchAd();

    View getView();

    void setRefresh(int refresh);
}
