/*
 * Loads a splash-screen ad through the KsAdSDK load manager, turns it into a view and places that
 * view in the inherited adContainer. loadAd hands off to loadSplashAd. Its load callback does
 * three things: it records the ad's eCPM as the price when rendering is enabled, it builds adView
 * with show, click and skip callbacks, and it then either attaches the view at once or caches the
 * ad and continues with the shared default flow. attachSubAdsInternal does the attaching, and
 * onBiddingResult passes the stored price back to the ad after a win.
 */
package splash;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import ad.util.DeviceInfo;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

import sdk.report.AdReporter;

/**
 * 快手开屏广告
 */

public class KsSplashAdFetcher extends AbsSplashAd {

    /**
     * Set in onSplashScreenAdLoad from getView; it stays null until an ad loads, and while it is
     * null addViewToGroup adds nothing.
     */
    public View adView;
    /**
     * Last ad delivered by the load callback; onBiddingResult does nothing while it is null.
     */
    public KsSplashScreenAd splashAd;
    public final String logTag = "ssp_KSSplashAdFetcher";

    public KsSplashAdFetcher(String position, PlacementCfg cfg) {
        super(position, cfg);
    }

    /**
     * Adds adView stretched to MATCH_PARENT in both directions; it does nothing when adView or
     * group is null, so a call before the ad loads has no effect.
     */
    private void addViewToGroup(KsSplashScreenAd ad, final ViewGroup group) {
        if (adView != null && group != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adView.setLayoutParams(params);
            group.addView(adView);
        }
    }

    /**
     * Hides the grandparent of the view returned by CommonUtils.findSkipTextView when it is more
     * than 2 px narrower than the screen. With a 1080 px screen, a width of 1077 hides it, while
     * 1078 or 1080 keeps it. Nothing happens without adContainer, the view or both parent levels,
     * and any Throwable is swallowed.
     */
    public void hideSplashParent() {
        if (adContainer != null) {
            try {
                View view = CommonUtils.findSkipTextView(adContainer);
                if (view != null) {
                    if (view.getParent() != null && view.getParent().getParent() != null) {
                        View parent = (View) view.getParent().getParent();
                        int w = parent.getWidth();
                        int sw = DeviceInfo.getScreenWidth(adContainer.getContext());
                        if (w < sw - 2) {
                            parent.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public void loadSplashAd(final Activity context, final ViewGroup group) {
        // Long.parseLong throws NumberFormatException when sourceIdValue is not a plain decimal
        // long, before any request is made.
        KsScene scene = new KsScene.Builder(Long.parseLong(sourceIdValue))
                .build();
        KsLoadManager mLoadManager = KsAdSDK.getLoadManager();
        // Without a load manager no request is sent, and the fetch fails at once with code 209.
        if (mLoadManager == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report",
                        " code: " + 209
                                + " msg " + "无广告"
                                + " from " + "kuaishou");
            }
            failWithCode(209, "无广告");
            return;
        }
        mLoadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag, "【快手开屏】onError 请求失败 code ：" + code + "  msg ： " + msg);
                }
                failWithCode(code, msg);
            }


            @Override
            public void onRequestResult(int adNumber) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag, "【快手开屏】onRequestResult  adNumber ：" + adNumber);
                }
            }

            @Override
            public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd ad) {
                // Stored first so that onBiddingResult and attachSubAdsInternal can reach the ad
                // later.
                splashAd = ad;
                // Only a positive eCPM becomes the price; zero or a negative value leaves the
                // current price unchanged.
                if (KsSplashAdFetcher.this.isRenderEnabled()) {
                    int ecpm = splashAd.getECPM();
                    if (ecpm > 0) {
                        LOG.I("ssp_splash_bid", "快手 bidding价格: " + ecpm);
                        KsSplashAdFetcher.this.setPrice(ecpm);
                    }
                }

                // group must be non-null here because its context builds the view; the view is
                // only created at this point and is attached later.
                adView = ad.getView(group.getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(logTag, "【快手开屏】onAdClicked ");
                        }
                        // Records the click on the base class, then reports the tracking URLs with
                        // this position, request token and bid id.
                        KsSplashAdFetcher.this.click(null, "");
                        AdReporter.reportClickUrlWithTag(KsSplashAdFetcher.this.positionId, requestToken,
                                KsSplashAdFetcher.this.getTrackUrls(), "kuaishou",
                                KsSplashAdFetcher.this.bidId, null);
                    }

                    @Override
                    public void onAdShowEnd() {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(logTag, "【快手开屏】onAdShowEnd ");
                        }
                    }

                    @Override
                    public void onAdShowError(int code, String msg) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(logTag, "【快手开屏】onAdShowError code ： " + code + " msg ： " + msg);
                        }
                    }

                    @Override
                    public void onAdShowStart() {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(logTag, "【快手开屏】onAdShowStart ");
                        }
                        // When the show starts, hideSplashParent runs first, and only then does
                        // the default exposure tracking begin.
                        hideSplashParent();
                        startExposeDefault();
                    }

                    @Override
                    public void onSkippedAd() {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(logTag, "【快手开屏】onSkippedAd ");
                        }
                        // A skip is handled the same way as a close.
                        onAdClose();
                    }

                    @Override
                    public void onDownloadTipsDialogCancel() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }
                });
                // When caching or notifying does not apply, the inherited no-argument loadAd runs.
                // Unless that leaves the fetcher invalid, the view is then attached straight away.
                if (!shouldCacheOrNotify()) {
                    loadAd();
                    if (isInvalid()) {
                        return;
                    }
                    KsSplashAdFetcher.this.attachSubAdsInternal(null);
                } else {
                    // In this branch the ad is cached, a bid monitor event with "0" is reported,
                    // and the default load flow continues; an invalid state after caching stops
                    // both.
                    tryToCache();
                    if (isInvalid()) {
                        return;
                    }
                    KsSplashAdFetcher.this.reportBidMonitor("2", "0", getFromCacheFlag());
                    loadAdWithDefault();
                }
            }
        });
    }

    @Override
    public void loadAd(final Activity context, final ViewGroup group) {
        // Passes the same arguments straight to loadSplashAd.
        loadSplashAd(context, group);
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> others) {
        AppEnv.isDebuggable();

        // Reports the "1" bid monitor event only when caching or notifying applies, so the call
        // from the load callback, made when it does not apply, sends no report.
        if (shouldCacheOrNotify()) {
            KsSplashAdFetcher.this.reportBidMonitor("2", "1", getFromCacheFlag());
        }
        // Attaches to adContainer, not to the group given to loadSplashAd.
        addViewToGroup(splashAd, adContainer);
    }

    @Override
    public void onBiddingResult(boolean isWin, ArrayList<AbsSplashAd> others) {
        // Acts only on a win with a loaded ad and rendering enabled; a loss sends nothing back to
        // the ad.
        if (splashAd != null && isRenderEnabled() && isWin) {
            // The stored price, narrowed to int by the cast, is what setBidEcpm receives.
            int price = (int) this.getPrice();
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_splash_bid", " [快手]onBiddingResult isWin: " + true + ", price: " + price);
            }
            splashAd.setBidEcpm(price);
        }
    }
}
