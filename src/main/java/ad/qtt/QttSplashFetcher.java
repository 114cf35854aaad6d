/*
 * Requests one splash ad from the Qumeng AiClkAdManager SDK and feeds the result into the shared
 * AdFetcher flow. loadAd runs the base loadAd first, then creates a request. When the SDK returns
 * a request, it invokes it with the placement's source id and a listener. On success the listener
 * stores a QutoutiaoAd wrapper, sets an eCPM price when render is enabled, and may then report and
 * call loadAdWithDefault.
 */
package ad.qtt;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.torbedor.utils.LOG;

import ad.fetch.AdFetcher;
import ad.config2.PlacementCfg;
import ad.util.AppEnv;
import allero.QutoutiaoAd;

/**
 * Splash fetcher for Qutoutiao ads. Each loadAd sends one request and ends in either failWithCode
 * or setSplashAd.
 */
public class QttSplashFetcher extends AdFetcher {
    /**
     * Tag used by the debug-only log calls in loadAd.
     */
    public final String logTag = "splash QttSplashRenderFetcher";

    public QttSplashFetcher(String adSource, PlacementCfg placementCfg) {
        super(adSource, placementCfg);
    }

    @Override
    public void loadAd(final Activity activity, final ViewGroup viewGroup) {
        // The base loadAd runs before the request is created, so its handling comes first on every
        // attempt.
        super.loadAd(activity, viewGroup);
        if (AppEnv.isDebuggable()) {
            LOG.I(logTag, "开始请求");
        }
        IMultiAdRequest multiAdRequest = AiClkAdManager.getInstance().createAdRequest();
        // A null request from createAdRequest fails with 203 and returns before invokeADV, so no
        // listener is registered.
        if (multiAdRequest == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(logTag, "AiClkAdManager.getInstance().createAdRequest() = null");
            }
            failWithCode(203, "资源缺失");
            return;
        }
        // The ad type is chosen per request from QttAdConfig.isBidMode(): 10 in bid mode, 3
        // otherwise.
        multiAdRequest.invokeADV(new AdRequestParam.Builder()
                .adslotID(getSourceId())
                .adType(QttAdConfig.isBidMode() ? 10 : 3)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(IMultiAdObject iMultiAdObject) {
                        // A null ad object fails with 205 before setSplashAd, so no splash ad is
                        // stored for this request.
                        if (iMultiAdObject == null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E(logTag + "onNativeAdLoad", " ad is null!  reqId " + requestToken);
                            }
                            failWithCode(205, "原生模板广告渲染失败");
                            return;
                        }
                        setSplashAd(new QutoutiaoAd(iMultiAdObject));

                        // The bidding price is set only when render is enabled and getECPM() is
                        // above zero. A zero or negative eCPM never calls setPrice.
                        if (isRenderEnabled()) {
                            if (null != iMultiAdObject) {
                                // The eCPM is read as an int, so an ad reporting 150 leads to
                                // setPrice(150).
                                int cE = iMultiAdObject.getECPM();
                                if (cE > 0) {
                                    setPrice(cE);
                                    if (AppEnv.isDebuggable()) {
                                        LOG.I("ssp_splash_bid", "趣头条开屏自选 bidding价格: " + cE);
                                    }
                                }
                            }
                        }

                        // This runs after setSplashAd and any setPrice, so getFromCacheFlag()
                        // is read after both. loadAdWithDefault follows the report.
                        if (shouldCacheOrNotify()) {
                            // When shouldCacheOrNotify() is false, the listener ends with the
                            // splash ad and any price already set, but with no report and no
                            // loadAdWithDefault call.
                            reportBidMonitor("2", "0", getFromCacheFlag());
                            loadAdWithDefault();
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(logTag + "_onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + msg + " reqId " + requestToken);
                            LOG.E(logTag, "onAdFailed : " + msg);
                        }
                        // SDK failures carry only a message, so every one is reported under code
                        // 209 with that message.
                        failWithCode(209, msg);

                    }
                })
                .build()

        );
    }
}
