/*
 * Loads a full-screen video ad from the Bytedance open ad SDK (TTAdSdk) to use as an interstitial,
 * and shows it as soon as it arrives. startLoad gets the SDK manager and a TTAdNative for the
 * activity, then loadFullScreenAd sends the request for getSourceId(). The load listener stores
 * the result in fullScreenAd, and bindInteractionListener then attaches show, click and close
 * callbacks and shows the ad. Every failure goes to onRequestFail, with either the SDK's code or
 * code 202 or 205. fullScreenAd is shared by loading, showAd, close handling and onDestroy, and
 * becomes null again after a close or destroy.
 */
package ads.csj;

import android.app.Activity;
import android.view.ViewGroup;

import ad.callback.AdCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SplashAdFetcher;
import ad.util.AppEnv;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torbedor.utils.LOG;

/**
 * 穿山甲 4815 插屏广告
 */
public class CsjInterstitialFetcher2 extends SplashAdFetcher {
    public final String interstitialLogTag = "【csj 4815 插屏广告】";
    public TTFullScreenVideoAd fullScreenAd;
    public String requestId;

    /**
     * requestId keeps the raw placement id; the placement config goes to the superclass.
     */
    public CsjInterstitialFetcher2(String placeId, PlacementCfg adRequest) {
        super(placeId, adRequest);
        requestId = placeId;
    }

    /**
     * 加载广告
     *
     * @param activity 当前激活的Activity
     */
    @Override
    public void startLoad(Activity activity) {
        // Each failure before the request is sent ends in onRequestFail(202). The catch also turns
        // exceptions from SDK access into that same failure callback, so the caller gets a failure
        // result instead of an exception.
        try {
            TTAdManager mTTAdManager = TTAdSdk.getAdManager();
            if (mTTAdManager == null || adRequest == null) {
                onRequestFail(202, "资源错误");
                return;
            }
            TTAdNative mTTAdNative = mTTAdManager.createAdNative(activity);
            if (mTTAdNative == null) {
                onRequestFail(202, "资源错误");
                return;
            }
            LOG.I(interstitialLogTag, "load ad ,codeId = " + getSourceId());
            loadFullScreenAd(mTTAdNative, activity, getSourceId());
        } catch (Exception e) {
            onRequestFail(202, "资源错误");
        }
    }

    /**
     * This fetcher loads only through startLoad, so this override does nothing.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup) {

    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(Activity activity) {
        // Showing needs both a loaded ad and the inherited activity field. It uses this.activity,
        // not the parameter, so it does nothing until that field is set.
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
     * 加载全屏视频广告，并设置监听器
     */
    private void loadFullScreenAd(TTAdNative mTTAdNative, Activity activity, String codeId) {
        // The request asks for an express size of 300x450 and deep-link support. The ad comes back
        // asynchronously to the listener below.
        mTTAdNative.loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(300, 450)
                .setSupportDeepLink(true)
                .setOrientation(1) //期望视频的播放方向
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(interstitialLogTag, "广告加载失败 code :" + code + " message : " + message);
                }
                onRequestFail(code, message);
            }

            // 广告加载完成
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A null ad is reported as code 205, so callers handle it the same way as an SDK
                // error.
                if (ad == null) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(interstitialLogTag + "TTNativeAd: onNativeAdLoad", " ad is null!  reqId " + requestToken);
                    }
                    onRequestFail(205, "原生模板广告渲染失败");
                    return;
                }
                fullScreenAd = ad;
                // If the activity is gone or finishing, the loaded ad is dropped instead of bound
                // and shown, so nothing is shown on a dying screen.
                if (CsjInterstitialFetcher2.this.activity != null && !CsjInterstitialFetcher2.this.activity.isFinishing()) {
                    bindInteractionListener();
                } else {
                    clearFullScreenAd();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    /**
     * 设置交互监听器，并展示广告
     */
    private void bindInteractionListener() {
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            // 广告展示
            @Override
            public void onAdShow() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(interstitialLogTag, "onAdShow ");
                }
                // Status info is set before the exposure report, so the report sees the updated
                // state.
                setupStatusInfo();
                reportExpose();
            }

            // 广告点击
            @Override
            public void onAdVideoBarClick() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(interstitialLogTag, "onAdClicked ");
                }
                reportClick();
            }

            // 广告关闭
            @Override
            public void onAdClose() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(interstitialLogTag, "onAdDismiss");
                }
                // On close, only the dismiss callback is sent. Clearing the ad afterwards turns
                // later showAd calls into no-ops.
                if (loadCallback != null) {
                    ((AdCallback) loadCallback).onDismiss();
                }
                clearFullScreenAd();
            }


            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onVideoComplete() {
            }
        });
        // The ad is shown right after the listeners are bound, and only when isAdAvailable()
        // allows it. This means a load normally leads straight to display.
        if (isAdAvailable()) {
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * 清空全屏视频广告，释放资源
     */
    private void clearFullScreenAd() {
        // Clearing only drops the reference. A later load replaces it.
        if (fullScreenAd != null) {
            fullScreenAd = null;
        }
    }

}
