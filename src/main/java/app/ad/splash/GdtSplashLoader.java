/*
 * Fetches one splash ad through GdtSplashAd for the SelfRenderAdFetcher pipeline. loadAd records
 * the request start. On load, it wraps the loader in a one-element list, sets the bid price and
 * passes the list to the fetch callback. On no ad, it reports the request and fails with the SDK's
 * code and message, or with 209 when no error object is given.
 */
package app.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;

import app.ad.splashad.GdtSplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 广点通开屏
 */
public class GdtSplashLoader extends SelfRenderAdFetcher {

    public GdtSplashLoader(String slotId, PlacementCfg cfg) {
        super(slotId, cfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        final GdtSplashAd adLoader = new GdtSplashAd();
        markRequestStart();
        adLoader.load(activity, getSourceId(), new GdtSplashAd.LoadListener() {
            @Override
            public void onADLoaded(long expireTime) {
                List adLoaderList = new ArrayList<>();
                adLoaderList.add(adLoader);
                // adPrice is an inherited field; the price is set before the list is handed to the
                // callback.
                setBidPrice(adPrice);
                if (loadCallback != null) {
                    ((AdFetchCallback) loadCallback).onAdFetched(adLoaderList);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                reportRequest("1", "2");
                if (adError != null) {
                    fail(adError.getErrorCode(), adError.getErrorMsg());
                } else {
                    // A null AdError still ends the request, using the generic no-ad code 209.
                    fail(209, "无广告");
                }
            }
        });
    }
}
