/*
 * Loads a Maplehaze splash ad for one position and shows it in the container. The constructor
 * pushes the host's OAID into DeviceInfo. loadAd builds the SDK SplashAd with a listener that maps
 * its callbacks onto the superclass. In cache or notify mode the ad is only loaded, then cached
 * and reported from onADLoaded, and attachSubAdsInternal shows it later. Otherwise the SDK loads
 * and shows at once, and onADPresent reports the load.
 */
package splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.maplehaze.adsdk.splash.SplashAd;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.DeviceInfo;
import sdk.report.AdReporter;

public class SplashAdFetcher extends AbsSplashAd
{
    public SplashAd splashAd;
    public final String tag = "枫岚splash";

    public SplashAdFetcher(String posId, PlacementCfg slot)
    {
        super(posId, slot);
        // Pushes the configured OAID into DeviceInfo when the fetcher is built, before doLoadAd
        // can run.
        DeviceInfo.setOaid(AdRuntime.getHost().getAdConfig().getOaid());
    }

    /**
     * 加载广告
     *
     * @param activity    上下文对象
     * @param adContainer 广告容器
     */
    @Override
    public void loadAd(Activity activity, ViewGroup adContainer)
    {
        if (AppEnv.isDebuggable())
        {
            LOG.I(tag, "doLoadAd===appId:" + AdRuntime.getHost().getAppId());
        }

        SplashAd.SplashAdListener listener = new SplashAd.SplashAdListener()
        {
            @Override
            public void onADLoaded(long p0)
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onADLoaded:" + p0);
                }

                // Load events matter only on the cache path, where the ad was fetched without
                // being shown; if caching leaves the fetcher invalid, nothing is reported.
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
            }

            @Override
            public void onADPresent()
            {

                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onADPresent:");
                }

                // On the direct path the ad is presented right after loading, so the load is
                // reported here along with the cache flag.
                if (!shouldCacheOrNotify())
                {
                    loadAdWithZone(getFromCacheFlag());
                }

                // Exposure starts on every presentation, on either path.
                startExposeDefault();
            }

            public void onADError(int error)
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onADError:" + error);
                }
                // Unlike onNoAD, which always uses 209, this passes the SDK's own error code on.
                failWithCode(error, "枫岚SDK请求失败");
            }

            @Override
            public void onADClicked()
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onADClicked:");
                }

                // The tracking urls are reported before the click is recorded.
                AdReporter.reportClickUrlWithTag(positionId, requestToken, getTrackUrls(),
                        "fenglanSDK", bidId, null);
                click(null, "");
            }

            @Override
            public void onNoAD()
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onNoAD:");
                }
                failWithCode(209, "无广告");
            }

            @Override
            public void onADDismissed()
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onADDismissed:");
                }
                // Dismissal is handled as a skip.
                onSkip();
            }

            @Override
            public void onADTick(long p0)
            {
                if (AppEnv.isDebuggable())
                {
                    LOG.I(tag, "onADTick:" + p0);
                }
                // Each tick forwards the SDK's value unchanged to onCountdown.
                onCountdown(p0);
            }
        };

        // Kept in splashAd so that attachSubAdsInternal can show it later on the cache path.
        splashAd = new SplashAd(activity, adContainer, new TextView(activity), AdRuntime.getHost().getAppId(), getSourceId(), listener);

        // The cache path uses loadAdOnly and shows later through showAd in attachSubAdsInternal;
        // the direct path uses loadAd.
        if (shouldCacheOrNotify())
        {
            splashAd.loadAdOnly();
        }
        else
        {
            splashAd.loadAd();
        }
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> subAds)
    {
        if (AppEnv.isDebuggable())
        {
            LOG.E("ssp_splash_bid", " [广点通]调用 renderSplash " + requestToken);
        }

        // The ("2", "1") attach record is sent only on the cache path.
        if (shouldCacheOrNotify())
        {
            reportBidMonitor("2", "1", getFromCacheFlag());
        }

        // Showing needs both the SDK instance created in loadAd and a container; if either is
        // missing, nothing is shown.
        if (splashAd != null && adContainer != null)
        {
            splashAd.showAd(adContainer);
        }
    }
}
