/*
 * Factory contract that preloads ads for a position and creates disposable loaders for a position
 * and platform. The splash variant takes an extra flag saying whether the loader is for a splash
 * ad.
 */
package ad;

import android.app.Activity;

import event.AdEventListener;

public interface AdProvider
{
    void preload(Activity context, String posId);

    Disposable createLoader(Activity context, String posId, String platId, AdEventListener listener);

    Disposable createSplashLoader(Activity context, boolean isSplashAd, String posId, String platId, AdEventListener listener);
}
