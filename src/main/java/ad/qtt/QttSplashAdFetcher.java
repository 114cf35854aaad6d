/*
 * Loads a splash ad through AiClkAdManager and acts as its own IMultiAdObject.SplashEventListener.
 * The SDK's show, click and skip events become the exposure, click and close handling of
 * AbsSplashAd. loadAd issues a request of ad type 6; onADLoaded stores the result in splashAd, may
 * take its eCPM as the price, and then shows it at once or caches it, as shouldCacheOrNotify
 * decides. attachSubAdsInternal does the showing by handing adContainer and this listener to
 * showSplashView, after which the onOb callbacks arrive. Failures go through failWithCode.
 */
package ad.qtt;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import sdk.report.AdReporter;

public class QttSplashAdFetcher extends AbsSplashAd implements IMultiAdObject.SplashEventListener {

    /**
     * Stays null until onADLoaded receives a non-null ad; attachSubAdsInternal reads it to show
     * the splash.
     */
    public IMultiAdObject splashAd;
    public final String TAG = "ssp_QttSplashAdFetcher";

    public QttSplashAdFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }

    /**
     * The container's skip text view is hidden before exposure starts, so it is gone once the SDK
     * reports the ad as shown.
     */
    public void onObShow() {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onObShow");
        }
        hideSplashView();
        startExposeDefault();
    }

    /**
     * Click URLs are reported with a fixed source tag and the bid id before the base click
     * handling runs.
     */
    public void onObClicked() {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onObClicked");
        }
        AdReporter.reportClickUrlWithTag(getPosId(), requestToken, getTrackUrls(),
                "qutoutiao", bidId, null);
        click(null, "");
    }

    public void onObSkip() {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onObSkip");
        }
        super.onAdClose();
    }

    /**
     * Time-over only logs; unlike onObSkip, it does not call onAdClose here.
     */
    public void onObTimeOver() {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "onObTimeOver");
        }
    }

    /**
     * Codes used here: 203 when no request can be created, 100 when the SDK answers with no ad,
     * and 209 for an SDK failure or any Throwable while building or invoking the request.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup) {
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, "开始请求");
        }
        // 拉取代码
        IMultiAdRequest request = AiClkAdManager.getInstance().createAdRequest();
        if (request == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(TAG, "AiClkAdManager.getInstance().createAdRequest() = null");
            }
            failWithCode(203, "资源缺失");
            return;
        }
        try {
            AdRequestParam adRequestParam = new AdRequestParam.Builder()
                    .adslotID(getSourceId())
                    .adType(6)
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                        public void onADLoaded(IMultiAdObject ad) {
                            // 请求成功但可能没有广告填充，此时广告实体为 null
                            if (ad == null) {
                                failWithCode(100, "请求成功，但没有广告填充");
                            } else {
                                splashAd = ad;
                                // The price is replaced only when render is enabled and the eCPM
                                // is positive; an eCPM of 0 keeps whatever price was set earlier.
                                if (isRenderEnabled()) {
                                    int ecpm = splashAd.getECPM();
                                    LOG.I("ssp_splash_bid", "QTT bidding价格: " + ecpm);
                                    if (ecpm > 0) {
                                        setPrice(ecpm);
                                    }
                                }
                                // Without caching, the inherited no-argument loadAd runs and
                                // attachSubAdsInternal(null) shows the ad at once. With caching,
                                // the ad is cached, a bid monitor event with second value 0 is
                                // reported, and loadAdWithDefault continues. Both paths stop if
                                // isInvalid is true after their first step.
                                if (!shouldCacheOrNotify()) {
                                    loadAd();
                                    if (isInvalid()) {
                                        return;
                                    }
                                    attachSubAdsInternal(null);
                                } else {
                                    tryToCache();
                                    if (isInvalid()) {
                                        return;
                                    }
                                    reportBidMonitor("2", "0", getFromCacheFlag());
                                    loadAdWithDefault();
                                }
                            }
                            // This log runs after the branch above, including when the ad was
                            // null.
                            if (AppEnv.isDebuggable()) {
                                LOG.I(TAG, "onADLoaded : adModel = " + ad);
                            }
                        }

                        public void onAdFailed(String msg) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("ssp_QttSplashAdFetcher_onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + msg + " reqId " + requestToken);
                                LOG.E(TAG, "onAdFailed : " + msg);
                            }
                            failWithCode(209, msg);
                        }
                    })
                    .build();
            LOG.I(TAG, "request.invokeADV");
            request.invokeADV(adRequestParam);
            LOG.I(TAG, "request.invokeADV_end");

        } catch (Throwable e) {
            e.printStackTrace();
            if (AppEnv.isDebuggable()) {
                LOG.E(TAG, "Throwable : " + e.getMessage());
            }
            failWithCode(209, "无广告");
        }
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> splashAds) {
        AppEnv.isDebuggable();
        // In caching mode the show step reports the bid monitor with second value 1, which pairs
        // with the 0 reported when the ad was cached.
        if (shouldCacheOrNotify()) {
            reportBidMonitor("2", "1", getFromCacheFlag());
        }

        // If either the ad or the container is missing, nothing is shown and no failure is
        // reported.
        if (splashAd != null && adContainer != null) {
            splashAd.showSplashView(adContainer, this);
        }
    }

    /**
     * 隐藏布局上的跳过按钮
     */
    public void hideSplashView() {
        if (adContainer != null) {
            try {
                View viewSkip = CommonUtils.findSkipTextView(adContainer);
                // Only a skip view that is still attached to a parent is hidden; any exception
                // from the search is swallowed by the catch below.
                if (viewSkip != null && viewSkip.getParent() != null) {
                    viewSkip.setVisibility(View.GONE);
                }
            } catch (Throwable throwable) {
                // 这里的catch很关键，不清楚ViewGroup里面有什么
            }

        }
    }
}
