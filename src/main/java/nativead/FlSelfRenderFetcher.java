package nativead;

import android.app.Activity;
import android.view.ViewGroup;

import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;

/**
 * Fenglan ("fenglanSDK") self-render fetcher. This build has no Fenglan self-render SDK part, so
 * each load fails with 202 and the agent goes on to the next source.
 */
public class FlSelfRenderFetcher extends SelfRenderAdFetcher {

    public FlSelfRenderFetcher(String asSourceId, PlacementCfg placementCfg) {
        super(asSourceId, placementCfg);
    }

    @Override
    public void loadAd(Activity adActivity, ViewGroup adContainer) {
        fail(202, "资源错误");
    }
}
