/*
 * Requests one splash ad from TTAdSdk. It builds an AdSlot for the configured source id with deep
 * links enabled and a 1080x1920 accepted image size, then asks TTAdNative for a splash ad. A
 * loaded ad is wrapped in ToutiaoSplashAd and passed on as a one-element list after the bid price
 * is set. An error, a null ad and a timeout each report the request and call fail with their own
 * code. Any exception while creating or issuing the request fails with 202.
 */
package app.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;

import app.ad.splashad.ToutiaoSplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 头条开屏
 */
public class TtSplashLoader extends SelfRenderAdFetcher {

    public TtSplashLoader(String slotId, PlacementCfg cfg) {
        super(slotId, cfg);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        try {
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            // Fixed values, not read from the screen; they only set the accepted image size on the
            // slot.
            int width = 1080;
            int height = 1920;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(width, height)
                    .build();
            markRequestStart();
            // The trailing argument is the load timeout in milliseconds, here 5000.
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int code, String message) {
                    reportRequest("1", "2");
                    fail(code, message);
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    if (ad != null) {
                        List adLoaderList = new ArrayList<>();
                        ToutiaoSplashAd adLoader = new ToutiaoSplashAd(ad);
                        adLoaderList.add(adLoader);
                        setBidPrice(adPrice);
                        if (loadCallback != null) {
                            ((AdFetchCallback) loadCallback).onAdFetched(adLoaderList);
                        }
                    } else {
                        // A success callback with a null ad is treated as a failure with code 100.
                        reportRequest("1", "2");
                        fail(100, "请求成功，但没有广告填充");
                    }
                }

                @MainThread
                @Override
                public void onTimeout() {
                    // Timeout reports "3" as its first value where the other failure paths report
                    // "1", and then fails with 209.
                    reportRequest("3", "2");
                    fail(209, "无广告");
                }
            }, 5000);
        } catch (Exception e) {
            // Exceptions thrown while creating the native loader, building the slot or starting
            // the load end in code 202.
            fail(202, "资源错误");
        }
    }
}
