/*
 * Loads native ads for one source id through the NativeAdLoader SDK and keeps the first one,
 * wrapped in HwAdWrapper, as the fetcher's splash ad. Results arrive through the anonymous
 * NativeAdListener. A failure passes the SDK's error code through as both code and message. An
 * empty result fails with 205. A found ad is stored, then reported and passed on through
 * loadAdWithDefault when shouldCacheOrNotify allows.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.fetch.AdFetcher;
import ad.util.AppEnv;
import ad.csj.HwAdWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HwNativeSelfRenderFetcher extends AdFetcher {
    public final String logTag = "splash HWSplashSelfRenderFetcher";
    public HwNativeSelfRenderFetcher(String asSourceId, PlacementCfg thisProvider) {
        super(asSourceId, thisProvider);
    }

    @Override
    public void loadAd(Activity adActivity, ViewGroup adContainer) {
        // The loader is given a single slot id, the fetcher's source id.
        NativeAdLoader nativeAdLoader = new NativeAdLoader(adActivity, new String[]{getSourceId()});
        nativeAdLoader.setListener(new NativeAdListener() {
            @Override
            public void onAdFailed(int errorCode) {//获取广告失败
                // The numeric SDK code doubles as the message text; for example, code 3 gives the
                // message "3".
                failWithCode(errorCode, String.valueOf(errorCode));
                LOG.I(logTag, "请求失败，错误码：" + errorCode);
            }

            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> adMap) {//获取广告成功
                LOG.I(logTag, "onAdsLoaded：id = " + getSourceId());
                // 获取广告信息流（展示广告时，仅取一条）
                List<INativeAd> nativeAdList = new ArrayList<>();
                // Ads from every slot key in the map are merged; null or empty lists are skipped.
                for (String slotId : adMap.keySet()) {
                    List<INativeAd> extractAds = adMap.get(slotId);
                    if (extractAds == null || extractAds.isEmpty()) {
                        continue;
                    }
                    nativeAdList.addAll(extractAds);
                }
                if (nativeAdList.isEmpty()) {
                    if(AppEnv.isDebuggable()==true)
                    {
                        LOG.I(logTag+"_NativeUnifiedAD: FeedAdLoaded",  "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId()+
                                " ad is null! " + " reqId: " + requestToken);

                    }
                    failWithCode(205, "原生模板广告渲染失败");
                } else {
                    // Only the first merged ad is kept; any further ads are dropped.
                    INativeAd iNativeAd = nativeAdList.get(0);
                    setSplashAd(new HwAdWrapper(iNativeAd));
                    // When this is false, the ad is stored but no report or follow-up load is made
                    // here.
                    if (shouldCacheOrNotify()) {
                        reportBidMonitor("2", "0", getFromCacheFlag());
                        loadAdWithDefault();
                    }
                }


            }
        });

        // The listener is set before loadAds, so no result can arrive without a handler.
        nativeAdLoader.loadAds(4, false);
    }

}
