/*
 * Requests one KsAdSDK native ad for a splash placement, wraps it in KsExtraNativeAdWrapper and
 * hands the wrapper to the base class through setSplashAd. When rendering is enabled, the load
 * callback records a positive eCPM as the price. When caching or notifying applies, it also
 * reports a bid monitor event and continues with the default load flow. onBiddingResult later
 * gives the wrapper either a price taken from the list of other ads or a loss.
 */
package splash;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.csj.KsExtraNativeAdWrapper;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class KsSplashNativeRenderFetcher extends AdFetcher {
    /**
     * Null until onNativeAdLoad runs; onBiddingResult skips its wrapper calls while it is null.
     */
    public KsExtraNativeAdWrapper renderAd;
    public final String logTag = "splash KsSplashRenderFetcher";

    public KsSplashNativeRenderFetcher(String position, PlacementCfg cfg) {
        super(position, cfg);
    }

    @Override
    public void loadAd(Activity context, final ViewGroup container) {
        // The base load runs first, before the scene is built and the request is sent.
        super.loadAd(context,container);
        KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(getSourceId()))
                .adNum(1) //批量拉回广告的数量
                .build();
        if (AppEnv.isDebuggable()) {
            LOG.I(logTag, "开始请求");
        }

        KsLoadManager mLoadManager = KsAdSDK.getLoadManager();
        // With no load manager the fetch fails with code 203 and no request is made.
        if (mLoadManager == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(logTag, "KsAdSDK.getLoadManager() = null");
            }
            failWithCode(203, "资源缺失");
            return;
        }
        mLoadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(final int code, final String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag + "_onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + code + " === " + msg + " reqId " + KsSplashNativeRenderFetcher.this.requestToken);
                }
                // The SDK's own code and message are passed on unchanged.
                failWithCode(code , msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                // A null or empty list fails with code 205; otherwise only the first ad is used,
                // matching the adNum(1) request.
                if (list == null || list.isEmpty()) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(logTag + "onNativeAdLoad", " ad is null!  reqId " + KsSplashNativeRenderFetcher.this.requestToken);
                    }
                    failWithCode(205, "原生模板广告渲染失败");
                    return ;
                }
                KsNativeAd ad = list.get(0);
                if (KsSplashNativeRenderFetcher.this.isRenderEnabled() && ad != null) {
                    int ECPM = ad.getECPM();
                    if (ECPM > 0) {
                        KsSplashNativeRenderFetcher.this.setPrice(ECPM);
                        if (AppEnv.isDebuggable()) {
                            LOG.I("ssp_splash_bid", "快手开屏自选 bidding价格: " + ECPM);
                        }
                    }
                }
                renderAd = new KsExtraNativeAdWrapper(ad);
                // The wrapper reaches the base class whether or not a price was set above.
                KsSplashNativeRenderFetcher.this.setSplashAd(renderAd);
                // When caching or notifying does not apply, the callback ends here after storing
                // the wrapper.
                if (KsSplashNativeRenderFetcher.this.shouldCacheOrNotify()) {
                    KsSplashNativeRenderFetcher.this.reportBidMonitor("2","0",getFromCacheFlag());
                    KsSplashNativeRenderFetcher.this.loadAdWithDefault();
                }
            }
        });
    }

    @Override
    public void onBiddingResult(boolean isWin, ArrayList<AbsSplashAd> others) {
        // With rendering disabled, neither a price nor a loss is passed to the wrapper.
        if (!KsSplashNativeRenderFetcher.this.isRenderEnabled()) {
            return;
        }
        if (isWin) {
            // Takes the second entry when there are two or more, otherwise the first: for [A, B,
            // C] B's response price is used, and for [A] A's. An empty list makes get(0) throw
            // IndexOutOfBoundsException.
            AbsSplashAd top = others.size() > 1 ? others.get(1) : others.get(0);
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", "[快手]调用： " + sourceIdValue + " onBiddingResult isWin: " + true + ", price: " + top.getResponsePrice());
            }

            if (renderAd != null) {
                renderAd.setPrice(top.getResponsePrice());
            }
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", "[快手]调用： " + sourceIdValue + " onBiddingResult isWin: false");
            }
            if (renderAd != null) {
                // The loss is reported with a null argument.
                renderAd.notifyLoss(null);
            }
        }
    }
}
