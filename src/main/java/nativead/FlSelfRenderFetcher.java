/*
 * Loads Maplehaze native ads for one placement. loadAd builds a NativeAd for the host's app id and
 * this fetcher's source id, marks the request start and starts the load. When the SDK reports no
 * ad, a failure or an empty list, the listener reports the request with "1", "2" and fails with
 * 209, or 205 for the empty list. Otherwise it wraps every returned ad as a FenglanNativeAd, sets
 * the bid price and hands the list to the load callback.
 */
package nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.maplehaze.adsdk.nativ.NativeAd;
import com.maplehaze.adsdk.nativ.NativeAdData;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.csj.FenglanNativeAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.render.BaseAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;

/**
 * 枫岚 (Maplehaze) self-render: every returned native ad is wrapped as a FenglanNativeAd and
 * handed to the load callback.
 */
public class FlSelfRenderFetcher extends SelfRenderAdFetcher {

    /**
     * Log tag, used only in debuggable builds.
     */
    public final String tag = "ssp_FlSelfRenderFetcher";

    public FlSelfRenderFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        NativeAd nativeAd = new NativeAd(activity, AdRuntime.getHost().getAppId(), getSourceId(),
                -1, -2, 1,
                new NativeAd.NativeAdListener() {
                    @Override
                    public void onNoAD() {
                        // onNoAD and onAdFailed both fail with 209, so callers cannot tell them
                        // apart; the SDK's own code is only logged.
                        reportRequest("1", "2");
                        fail(209, "无广告");
                    }

                    @Override
                    public void onAdFailed(int code) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(tag, "onAdFailed : " + code);
                        }
                        reportRequest("1", "2");
                        fail(209, "无广告");
                    }

                    @Override
                    public void onADLoaded(List<NativeAdData> list) {
                        // An empty or null list uses code 205, unlike the two SDK failure
                        // callbacks.
                        if (list == null || list.isEmpty()) {
                            reportRequest("1", "2");
                            fail(205, "无广告");
                            return;
                        }
                        List<BaseAd> ads = new ArrayList<>(list.size());
                        for (NativeAdData data : list) {
                            ads.add(new FenglanNativeAd(data));
                        }
                        // The bid price is set from adPrice before the ads are delivered, so the
                        // callback can already read it.
                        setBidPrice(adPrice);
                        // With no load callback the wrapped ads are dropped; the callback is cast
                        // to AdFetchCallback to receive the list.
                        if (loadCallback != null) {
                            ((AdFetchCallback) loadCallback).onAdFetched(ads);
                        }
                    }
                });
        // The start is marked before loadAd, so it comes before any listener callback.
        markRequestStart();
        nativeAd.loadAd();
    }
}
