/*
 * Loads a Kuaishou splash ad for one placement and shows its view in the container. loadAd
 * forwards to loadSplashAd, which builds a scene from the source id and requests the ad through
 * the SDK load manager. On success it creates the ad view with an interaction listener, then takes
 * one of two paths. On the cache path it caches the ad and notifies the bid flow, and
 * attachSubAdsInternal adds the view later. On the direct path it signals the load and attaches
 * the view at once. onBiddingResult passes a winning price back to the SDK.
 */
package splash;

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

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;
import ad.util.DeviceInfo;
import ad.util.CommonUtils;
import sdk.report.AdReporter;

/**
 * kuaishou
 */
public class KsSplashFetcher extends AbsSplashAd
{
    /**
     * Set in onSplashScreenAdLoad and null until an ad arrives; onBiddingResult checks it before
     * setting a bid price.
     */
    public KsSplashScreenAd ksSplashAd;
    /**
     * Created from the loaded ad; attachView adds nothing while it is still null.
     */
    public View splashView;
    public final String tag = "ssp_KSSplashAdFetcher";

    public KsSplashFetcher(String location, PlacementCfg slot)
    {
        super(location, slot);
    }

    /**
     * 附加广告视图
     *
     * @param mSplashAd
     * @param adContainer
     */
    private void attachView(KsSplashScreenAd mSplashAd, ViewGroup adContainer)
    {
        // The view comes from splashView rather than from the ad argument, so this only adds
        // something after onSplashScreenAdLoad has built the view.
        if (splashView == null || adContainer == null)
        {
            return;
        }
        // Matches the parent in both directions so the splash fills the whole container.
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adContainer.addView(splashView);
    }

    /**
     * 狭窄屏幕上，判断是否隐藏
     */
    public void hideParentIfNarrow()
    {
        // With no container there is no skip view to search for.
        if (adContainer == null)
        {
            return;
        }
        // Any Throwable from the lookup, the cast or the measuring is swallowed, leaving the skip
        // view as it was.
        try
        {
            View textView = CommonUtils.findSkipTextView(adContainer);
            if (textView != null && textView.getParent() != null && textView.getParent().getParent() != null)
            {
                // The skip button's container is taken to be the grandparent of the skip text
                // view, and both parents must exist before the cast.
                View skipView = (View) textView.getParent().getParent();

                //跳过按钮容器比屏幕窄时隐藏
                if (skipView.getWidth() < DeviceInfo.getScreenWidth(adContainer.getContext()) - 2)
                {
                    // With a 1080-pixel screen, a container 1078 wide stays visible and one 600
                    // wide is hidden; the 2-pixel allowance keeps a full-width container from
                    // being hidden.
                    skipView.setVisibility(View.GONE);
                }
            }
        }
        catch (Throwable ignored)
        {

        }
    }

    public void loadSplashAd(Activity activity, ViewGroup adContainer)
    {
        // sourceIdValue must be a decimal long. Long.parseLong throws NumberFormatException otherwise,
        // before any request is made.
        KsScene kssenes = new KsScene.Builder(Long.parseLong(sourceIdValue)).needShowMiniWindow(true)
                .build();

        KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
        // Without a load manager no request can be made, so the fetcher fails at once with code
        // 209.
        if (ksLoadManager == null)
        {
            if (AppEnv.isDebuggable())
            {
                LOG.E("ssp_reward_video_report",
                        " code: " + 209 + " msg " + "无广告" + " from " + "kuaishou");
            }
            failWithCode(209, "无广告");
            return;
        }


        ksLoadManager.loadSplashScreenAd(kssenes, new KsLoadManager.SplashScreenAdListener()
        {
            // The SDK's error code and message are passed on to failWithCode unchanged.
            @Override
            public void onError(int code, String msg)
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.E(tag, "【快手开屏】onError 请求失败 code ：" + code + "  msg ： " + msg);
                }

                failWithCode(code, msg);
            }

            @Override
            public void onRequestResult(int adNumber)
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.E(tag, "【快手开屏】onRequestResult  adNumber ：" + adNumber);
                }
            }

            @Override
            public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd paramKsSplashScreenAd)
            {
                // Stored before the view is built so that onBiddingResult can later set the bid
                // price on this same ad.
                ksSplashAd = paramKsSplashScreenAd;

                // 竞价时仅在ecpm大于0时更新价格
                if (isRenderEnabled())
                {
                    int ecpm = ksSplashAd.getECPM();
                    if (ecpm > 0)
                    {
                        LOG.I("ssp_splash_bid", "快手 bidding价格: " + ecpm);
                        // For example, an ECPM of 0 leaves the price untouched, while an ECPM of
                        // 150 passes 150 to setPrice.
                        setPrice(ecpm);
                    }
                }

                // Uses the context of the container passed to loadSplashAd. The listener maps SDK
                // events: a click records and tracks, show start hides a narrow skip bar and
                // starts exposure, and a skip closes the ad.
                splashView = paramKsSplashScreenAd.getView(adContainer.getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener()
                {
                    @Override
                    public void onAdClicked()
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "【快手开屏】onAdClicked ");
                        }

                        // The click is recorded first, then the tracking urls are reported with
                        // the request token and bid id.
                        click(null, "");

                        AdReporter.reportClickUrlWithTag(positionId, requestToken,
                                getTrackUrls(), "kuaishou", bidId, null);
                    }

                    @Override
                    public void onAdShowEnd()
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "【快手开屏】onAdShowEnd ");
                        }
                    }

                    @Override
                    public void onAdShowError(int i, String s)
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "【快手开屏】onAdShowError code ： " + i + " msg ： " + s);
                        }
                    }

                    @Override
                    public void onAdShowStart()
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "【快手开屏】onAdShowStart ");
                        }

                        // Hides a narrow skip container before exposure tracking starts.
                        hideParentIfNarrow();

                        startExposeDefault();
                    }

                    @Override
                    public void onDownloadTipsDialogCancel()
                    {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss()
                    {
                    }

                    @Override
                    public void onDownloadTipsDialogShow()
                    {
                    }

                    @Override
                    public void onSkippedAd()
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "【快手开屏】onSkippedAd ");
                        }

                        // A skip is handled as closing the ad.
                        onAdClose();
                    }
                });

                // Cache path: the ad is offered to the cache, and if that leaves the fetcher
                // invalid nothing more is reported. Otherwise a ("2", "0") bid monitor record is
                // sent, followed by the default load notification.
                if (shouldCacheOrNotify())
                {
                    tryToCache();
                    if (isInvalid())
                    {
                        return;
                    }
                    reportBidMonitor("2", "0", getFromCacheFlag());
                    loadAdWithDefault();

                }
                else
                {
                    // Direct path: the load is signalled and, unless that leaves the fetcher
                    // invalid, the view is attached at once with no sub ads.
                    loadAd();
                    if (isInvalid())
                    {
                        return;
                    }

                    attachSubAdsInternal(null);
                }
            }
        });
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer)
    {
        loadSplashAd(activity, adContainer);
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> subAds)
    {
        AppEnv.isDebuggable();
        // Only the cache path sends the ("2", "1") attach record, which pairs with the ("2", "0")
        // record sent at load.
        if (shouldCacheOrNotify())
        {
            reportBidMonitor("2", "1", getFromCacheFlag());
        }
        attachView(ksSplashAd, adContainer);
    }

    @Override
    public void onBiddingResult(boolean isWin, ArrayList<AbsSplashAd> subAds)
    {
        // Only a won bid on a loaded, render-enabled ad sends a price to the SDK. The double price
        // is truncated, so 12.9 becomes 12.
        if (ksSplashAd != null && isRenderEnabled() && isWin)
        {
            int ecpm = (int) getPrice();
            if (AppEnv.isDebuggable())
            {
                LOG.E("ssp_splash_bid", " [快手]onBiddingResult isWin: " + true + ", price: " + ecpm);
            }

            ksSplashAd.setBidEcpm(ecpm);
        }
    }
}
