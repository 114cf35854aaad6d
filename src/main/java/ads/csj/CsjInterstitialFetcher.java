/*
 * Loads a full-screen video interstitial through TTAdSdk and shows it as soon as it arrives.
 * startLoad checks that the SDK manager, the request and an ad-native instance all exist, then
 * requestAd builds the slot and starts the asynchronous load. On success the ad is stored in
 * fullScreenAd. bindAndShow then attaches a listener that reports exposure and clicks and forwards
 * dismissal to the load callback, and shows the ad. Closing, a finishing host activity and
 * onDestroy each drop the stored ad.
 */
package ads.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torbedor.utils.LOG;

import ad.callback.AdCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SplashAdFetcher;
import ad.util.AppEnv;

public class CsjInterstitialFetcher extends SplashAdFetcher {
    public final String logTag = "【csj插屏广告】";

    public TTFullScreenVideoAd fullScreenAd;

    public String codeId;

    public CsjInterstitialFetcher(String sourceId, PlacementCfg placementCfg){
        super(sourceId, placementCfg);
        this.codeId = sourceId;
    }

    private void bindAndShow(){
        // The listener is attached before the ad is shown, so the show and click callbacks reach
        // the reporting methods.
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if(AppEnv.isDebuggable()) {
                    LOG.I(logTag, "onAdShow ");
                }

                // 设置状态信息
                setupStatusInfo();
                // Exposure is reported on the SDK's show callback, after the status info has been
                // set.
                reportExpose();
            }

            @Override
            public void onAdVideoBarClick() {
                if(AppEnv.isDebuggable()) {
                    LOG.I(logTag, "onAdClicked ");
                }
                reportClick();
            }

            @Override
            public void onAdClose() {
                if(AppEnv.isDebuggable()) {
                    LOG.I(logTag, "onAdDismiss");
                }

                // Dismissal is forwarded only when a load callback exists, cast to AdCallback. The
                // ad is dropped afterwards, so showAd will not show it again.
                if (loadCallback != null){
                    ((AdCallback)loadCallback).onDismiss();
                }
                clearFullScreenAd();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });

        // Showing is gated on isAdAvailable and uses this fetcher's activity field.
        if(isAdAvailable()) {
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * Builds a slot with a 300x450 express size, deep links enabled and orientation value 1, then
     * loads asynchronously. Results arrive in the listener below.
     */
    private void requestAd(TTAdNative mTTAdNative, final Activity activity, String codeId){
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(300.0f, 450.0f)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();

        //请求广告，调用插屏广告异步请求接口
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if(AppEnv.isDebuggable()) {
                    LOG.I(logTag, "广告加载失败 code :" + code + " message : " + message);
                }
                onRequestFail(code, message);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttNativeAd) {
                // A null ad in the success callback is treated as a failure with code 205.
                if (ttNativeAd == null) {
                    if(AppEnv.isDebuggable()) {
                        LOG.E(logTag + "TTNativeAd: onNativeAdLoad", " ad is null!  reqId "  + requestToken);
                    }
                    onRequestFail(205, "原生模板广告渲染失败");
                } else {
                    fullScreenAd = ttNativeAd;
                    Activity hostActivity = CsjInterstitialFetcher.this.activity;
                    // If the host activity is missing or finishing by the time the ad loads, the
                    // ad is discarded instead of shown.
                    if(hostActivity == null || hostActivity.isFinishing()) {
                        clearFullScreenAd();
                    } else {
                        bindAndShow();
                    }
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    /**
     * Only nulls the field; nothing else is done with the ad object.
     */
    private void clearFullScreenAd(){
        if(fullScreenAd != null){
            fullScreenAd = null;
        }
    }


    @Override
    public void startLoad(final Activity activity) {
        try {
            //创建TTAdNative对象
            TTAdManager adManager = TTAdSdk.getAdManager();
            // Each missing prerequisite fails the request with code 202 and returns before any
            // load starts. An exception during setup maps to the same code.
            if (adManager == null){
                onRequestFail(202, "资源错误");
                return;
            }

            if (adRequest == null){
                onRequestFail(202, "资源错误");
                return;
            }

            TTAdNative mTTAdNative = adManager.createAdNative(activity);
            if (mTTAdNative == null){
                onRequestFail(202, "资源错误");
                return;
            }

            LOG.I(logTag, "load ad ,codeId = " + getSourceId());
            requestAd(mTTAdNative, activity, getSourceId());
        }catch (Exception e){
            onRequestFail(202, "资源错误");
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Uses the stored activity field rather than the parameter, and does nothing once the ad
        // has been cleared.
        if (fullScreenAd != null && this.activity != null) {
            fullScreenAd.showFullScreenVideoAd(this.activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearFullScreenAd();
    }

    /**
     * Left empty; this fetcher loads through startLoad.
     */
    @Override
    public void loadAd(Activity activity, final ViewGroup container) {
    }
}
