/*
 * Loads and shows a Bytedance CSJ splash ad in the caller's container, with an optional bidding
 * price. loadAd builds the slot from adTypeIndex and priorityIndex (logged as container width and
 * height in pixels) and passes skipTime as the load timeout. A render success stores the ad in
 * splashAd and then either goes through caching and a bid-monitor report, or shows the ad at once
 * through attachSubAdsInternal. showSplash places the view, wires click, close and show callbacks,
 * and starts a 4-second countdown when the ad is not on the cache/notify path.
 */
package ads.csj;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import sdk.report.AdReporter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

/**
 * 穿山甲 4815 开屏广告
 */
public class CsjSplashFetcher2 extends AbsSplashAd {

    /**
     * The no-fill message and FILL_FAILED_CODE are used when the SDK hands back a null ad or when
     * building the request throws.
     */
    public static final String NO_FILL_MESSAGE = "请求成功，但没有广告填充";
    public static final int FILL_FAILED_CODE = 100;

    public final String logTag = "CSJ4815SplashFetcher";

    public final boolean allowRetry = false;

    public CSJSplashAd splashAd;
    // 开屏展示后开始的倒计时
    public CountDownTimer countDownTimer;

    public CsjSplashFetcher2(String adId, PlacementCfg adRequest) {
        super(adId, adRequest);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer) {
        if (AppEnv.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append(logTag);
            sb.append("[穿山甲]调用 doLoadAd......... \nisOpenCache ");
            sb.append(canCache());
            sb.append("\nisSerialBusiness ");
            sb.append(isBusinessFlag());
            sb.append("\ncontainerWidth pixel ");
            sb.append(adTypeIndex);
            sb.append("\ncontainerHeight pixel  ");
            sb.append(priorityIndex);
            sb.append("\ncontainerWidth dip");
            sb.append(CommonUtils.halfValue(activity, adTypeIndex));
            sb.append("\ncontainerHeight dip");
            sb.append(CommonUtils.halfValue(activity, priorityIndex));
            sb.append("\nslogan height dip");
            sb.append(CommonUtils.halfValue(activity, extras == null ? 0 : extras.getInt("PARAM_SLOGEN_HEIGHT")));
            sb.append("\n拉取超时 ");
            sb.append(skipTime);
        }
        // Any exception while getting the manager or starting the request, including a null
        // manager, becomes a no-fill failure.
        try {
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
            // The image size uses the raw pixel values. The express size converts the width with
            // CommonUtils.halfValue and takes its height from computeSplashHeight.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(adTypeIndex, priorityIndex)
                    .setExpressViewAcceptedSize(CommonUtils.halfValue(activity, adTypeIndex), computeSplashHeight(activity, priorityIndex))
                    .build();
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                    if (AppEnv.isDebuggable()) {
                        LOG.D("ssp_splash_load", logTag + "广告源 ： 穿山甲  调用超时 onAdShow() " + adRequest.maxFloor);
                    }
                    if (splashAd == null) {
                        CsjSplashFetcher2.this.failWithCode(FILL_FAILED_CODE, NO_FILL_MESSAGE);
                    } else {
                        // The callback parameter hides the field, so the field is set through the
                        // qualified this.
                        CsjSplashFetcher2.this.splashAd = splashAd;
                        try {
                            // If "price" is missing, "" + null gives "null", Double.parseDouble
                            // throws, and the catch logs the error while the price stays unset.
                            if (isRenderEnabled()) {
                                if (splashAd.getMediaExtraInfo() != null) {
                                    if (AppEnv.isDebuggable()) {
                                        LOG.E("ssp_splash_load", logTag + "广告源穿山甲CSJ获取bidding价格为：" + splashAd.getMediaExtraInfo().get("price"));
                                    }
                                    CsjSplashFetcher2.this.setPrice(Double.parseDouble("" + splashAd.getMediaExtraInfo().get("price")));
                                }
                            }
                        } catch (Throwable throwable) {
                            LOG.E("ssp_splash_load", logTag + "广告源穿山甲CSJ获取bidding错误");
                        }
                        // On the cache/notify path, tryToCache runs first, and the flow stops if
                        // the fetcher has become invalid. On the other path, the inherited
                        // no-argument loadAd runs, and then the ad is shown straight away through
                        // attachSubAdsInternal(null).
                        if (shouldCacheOrNotify()) {
                            CsjSplashFetcher2.this.tryToCache();
                            if (CsjSplashFetcher2.this.isInvalid()) {
                                return;
                            }
                            CsjSplashFetcher2.this.reportBidMonitor("2", "0", CsjSplashFetcher2.this.getFromCacheFlag());
                            CsjSplashFetcher2.super.loadAdWithDefault();
                        } else {
                            CsjSplashFetcher2.this.loadAd();
                            if (CsjSplashFetcher2.this.isInvalid()) {
                                return;
                            }
                            CsjSplashFetcher2.this.attachSubAdsInternal(null);
                        }
                    }
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                    if (AppEnv.isDebuggable()) {
                        LOG.D("ssp_splash_load", logTag + "广告源 ： 穿山甲  调用超时 onError() " + adRequest.maxFloor);
                    }
                    // A null error is reported as code 0 with an empty message. Render failure and
                    // load failure are reported the same way.
                    CsjSplashFetcher2.this.failWithCodeAndZone((error == null) ? 0 : error.getCode(), (error == null) ? "" : error.getMsg(), CsjSplashFetcher2.this.getFromCacheFlag());
                }

                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    if (AppEnv.isDebuggable()) {
                        LOG.D("ssp_splash_load", logTag + "广告源 ： 穿山甲  调用超时 onError() " + adRequest.maxFloor);
                    }
                    CsjSplashFetcher2.this.failWithCodeAndZone((error == null) ? 0 : error.getCode(), (error == null) ? "" : error.getMsg(), CsjSplashFetcher2.this.getFromCacheFlag());
                }

                @Override
                public void onSplashLoadSuccess() {
                }
            }, (int) skipTime);
        } catch (Exception e) {
            CsjSplashFetcher2.this.failWithCode(FILL_FAILED_CODE, NO_FILL_MESSAGE);
        }

    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> subAds) {
        // The ad's price is reset to null before it is shown.
        if (splashAd != null) {
            splashAd.setPrice(null);
        }
        AppEnv.isDebuggable();
        // The display-stage bid-monitor event ("2", "1") is sent only on the cache/notify path.
        if (shouldCacheOrNotify()) {
            reportBidMonitor("2", "1", CsjSplashFetcher2.this.getFromCacheFlag());
        }
        showSplash(splashAd, adContainer);
    }

    private void showSplash(CSJSplashAd splashAd, final ViewGroup container) {
        // If there is no ad or no container, nothing is shown and no listener is attached.
        if (splashAd == null || container == null) {
            return;
        }
        // Old views are removed before the splash view is added, and the SDK's own skip button is
        // hidden. Skipping then comes from the countdown below.
        container.removeAllViews();
        splashAd.showSplashView(container);
        splashAd.hideSkipButton();
        // The 4000 ms countdown runs only when the ad is not on the cache/notify path.
        if (!shouldCacheOrNotify()) {
            startCountdown(4000L);
        }

        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            // 上报点击并回调
            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                AppEnv.isDebuggable();
                // The click is reported with the tag "csj" before the inherited click handling
                // runs.
                AdReporter.reportClickUrlWithTag(positionId, requestToken, getTrackUrls(), "csj", slotId, getExtras());
                click(null, "");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                AppEnv.isDebuggable();
                // Closing the ad goes through onLoadTimeout, which ends in onAdClose.
                onLoadTimeout();
            }

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                AppEnv.isDebuggable();
                startExposeDefault();
            }
        });
    }

    /**
     * In full-screen mode, the height is halfValue(containerHeight). Otherwise the slogan's
     * converted height is subtracted: if halfValue gives 960 for the container and 60 for the
     * slogan, the result is 900. Without extras, the slogan height is 0.
     */
    private int computeSplashHeight(Activity activity, int containerHeight) {
        int sloganHeight = 0;
        if (extras != null) {
            sloganHeight = extras.getInt("PARAM_SLOGEN_HEIGHT");
        }
        if (adRequest.isFull()) {
            //全屏不用减去sloganHeight
            return CommonUtils.halfValue(activity, containerHeight);
        }
        return CommonUtils.halfValue(activity, containerHeight) - CommonUtils.halfValue(activity, sloganHeight);
    }

    @Override
    public void onBiddingResult(boolean success, ArrayList<AbsSplashAd> subAds) {
        // Nothing is reported when there is no ad or rendering is disabled.
        if (splashAd == null || !isRenderEnabled()) {
            return;
        }
        if (success) {
            // As in the feed fetcher, index 1 is used when there are two or more sub-ads, and
            // index 0 otherwise.
            int index = 0;
            if (subAds.size() > 1) {
                index = 1;
            }
            AbsSplashAd result = subAds.get(index);
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", logTag + "[穿山甲]调用： " + sourceIdValue + " onBiddingResult " + "isWin: " + true + ", price: " + result.getResponsePrice());
            }
            splashAd.win(result.getResponsePrice());
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", logTag + "[穿山甲]调用： " + sourceIdValue + " onBiddingResult " + "isWin: " + false + ", reason: | 102 | 竞价失败 | 表示公开竞价情况下输给了其他参竞方 |");
            }
            // A loss is reported with reason code "102" and null for the other two arguments.
            splashAd.loss(null, "102", null);
        }
    }

    public void startCountdown(long maxTime) {
        AppEnv.isDebuggable();
        // The timer is created only once. A second call while a timer exists does nothing, even
        // with a different maxTime. It ticks every 500 ms into onCountdown and calls onSkip when
        // it finishes.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(maxTime, 500L) {
                @Override
                public void onFinish() {
                    CsjSplashFetcher2.this.onSkip();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    CsjSplashFetcher2.this.onCountdown(millisUntilFinished);
                }
            }.start();
        }
    }

    /**
     * A close is handled the same way as an ad close.
     */
    private void onLoadTimeout() {
        onAdClose();
    }
}
