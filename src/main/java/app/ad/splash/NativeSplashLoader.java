/*
 * Fetches one splash ad through NativeSplashAd for the SelfRenderAdFetcher pipeline. After the
 * request start is marked, a successful load wraps the loader in a one-element list, sets the bid
 * price and passes the list to the fetch callback if one is set. A failure reports the request and
 * then calls fail.
 */
package app.ad.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;

import app.ad.splashad.NativeSplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 原生开屏
 */
public class NativeSplashLoader extends SelfRenderAdFetcher {

    public NativeSplashLoader(String slotId, PlacementCfg cfg) {
        super(slotId, cfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        final NativeSplashAd adLoader = new NativeSplashAd();
        markRequestStart();
        adLoader.load(activity, getSourceId(), new NativeSplashAd.LoadListener() {
            @Override
            public void onLoaded() {
                List adLoaderList = new ArrayList<>();
                adLoaderList.add(adLoader);
                setBidPrice(adPrice);
                if (loadCallback != null) {
                    ((AdFetchCallback) loadCallback).onAdFetched(adLoaderList);
                }
            }

            @Override
            public void onFailed(String message) {
                reportRequest("1", "2");
                if (TextUtils.isEmpty(message)) {
                    // A null or empty message is replaced, so fail always receives text. The code
                    // is 209 in both cases.
                    message = "无广告";
                }
                fail(209, message);
            }
        });
    }
}
