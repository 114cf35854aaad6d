package nativead;

import android.app.Activity;
import android.view.ViewGroup;

import ad.config2.PlacementCfg;
import ad.fetch.SplashAdFetcher;

/**
 * GDT template (dialog) fetcher. This build has no GDT template-ad SDK part, so each load fails
 * with 202 and the dialog waterfall goes on to the next source.
 */
public class GdtSplashInfoFetcher extends SplashAdFetcher {

    public GdtSplashInfoFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }

    @Override
    public void startLoad(Activity activity) {
        onRequestFail(202, "资源错误");
    }

    @Override
    public void showAd(Activity activity) {
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
    }
}
