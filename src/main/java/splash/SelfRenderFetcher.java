/*
 * Loads one native ad through the Maplehaze native SDK for a splash position and hands it to the
 * superclass as its splash ad. loadAd first runs the superclass load, then creates the NativeAd
 * with a listener, marks the request start and loads. Each failure maps to a fixed code. A
 * successful load wraps the first returned item in a FenglanNativeAd and, on the cache or notify
 * path, reports and notifies.
 */
package splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.maplehaze.adsdk.nativ.NativeAd;
import com.maplehaze.adsdk.nativ.NativeAdData;
import com.torbedor.utils.LOG;

import java.util.List;

import ad.config2.PlacementCfg;
import ad.csj.FenglanNativeAd;
import ad.fetch.AdFetcher;
import ad.store.AdRuntime;
import ad.util.AppEnv;

public class SelfRenderFetcher extends AdFetcher
{
    public final String tag = "splash FlSplashSelfRenderFetcher";

    public SelfRenderFetcher(String posId, PlacementCfg slot)
    {
        super(posId, slot);
    }


    @Override
    public void loadAd(Activity activity, ViewGroup adContainer)
    {
        super.loadAd(activity, adContainer);

        LOG.E(tag, "doLoadAd");

        // The app id comes from the host runtime and the unit id from getSourceId.
        NativeAd nativeAd = new NativeAd(activity, AdRuntime.getHost().getAppId(), getSourceId(),
                -1, -2, 1,
                new NativeAd.NativeAdListener()
                {
                    @Override
                    public void onNoAD()
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "onNoAD : ");
                        }
                        // Both the no-ad callback and the failure callback report 209; the SDK's
                        // own code in onAdFailed is only logged.
                        failWithCode(209, "无广告");
                    }

                    @Override
                    public void onAdFailed(int i)
                    {
                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "onAdFailed : " + i);
                        }
                        failWithCode(209, "无广告");
                    }

                    @Override
                    public void onADLoaded(final List<NativeAdData> list)
                    {
                        // A null or empty list fails with 203 before any item is read.
                        if (list == null || list.size() == 0)
                        {
                            failWithCode(203, "资源缺失");
                            return;
                        }

                        if (AppEnv.isDebuggable())
                        {
                            LOG.E(tag, "onADLoaded :size:" + list.size());
                        }

                        // If the container is gone, the fetcher was destroyed or no load callback
                        // is set, the ad is dropped with 205 instead of being stored.
                        if (SelfRenderFetcher.this.adContainer == null || destroyed || loadCallback == null)
                        {
                            failWithCode(205, "原生模板广告渲染失败");
                            return;
                        }

                        // Only the first item is used; any further items in the list are ignored.
                        NativeAdData nativeAdData = list.get(0);

                        FenglanNativeAd fenglanNativeAd = new FenglanNativeAd(nativeAdData);
                        setSplashAd(fenglanNativeAd);

                        // On the cache or notify path a ("2", "0") bid monitor record is sent
                        // before the default load notification; otherwise nothing more happens in
                        // this callback.
                        if (shouldCacheOrNotify())
                        {
                            reportBidMonitor("2", "0", getFromCacheFlag());
                            loadAdWithDefault();
                        }
                    }
                });
        // Marked just before loadAd is called, so the recorded start precedes the whole request.
        markRequestStart();
        nativeAd.loadAd();
    }
}
