/*
 * Splash ad controller adding showing in a container, fetch-only or fetch-and-show loading, a
 * timeout, a custom skip view, reward data and a click result.
 */
package ad.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface SplashController extends AdController {
    void show(ViewGroup v, boolean autoPlay);

    Bundle getRewardBundle();

    void fetchAdOnly();

    void fetchAndShowIn(ViewGroup v);

    void setTimeout(long timeoutMillis);

    void setSkipView(View view);

    int getClickResult();
}
