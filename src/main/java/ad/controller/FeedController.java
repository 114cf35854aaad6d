/*
 * Feed ad controller adding fetchAd, getView and a shouldReload check.
 */
package ad.controller;

import android.view.View;

public interface FeedController extends AdController {
    boolean shouldReload();

    void fetchAd();

    View getView();
}
