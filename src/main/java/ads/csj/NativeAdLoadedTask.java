/*
 * Checks a type-9 native result and delivers CsjSelfRenderAd wrappers to the fetcher's
 * AdFetchCallback. An empty list fails with 205, a destroyed fetcher or missing container or
 * callback with 203, and a first ad without images with 202; otherwise each ad is wrapped and
 * priced. Unlike the other tasks, it sets no showAppPop flag on the wrappers.
 */
package ads.csj;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.csj.CsjSelfRenderAd;
import ad.render.BaseAd;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoadedTask implements Runnable {
    public final NativeAdListener2 listener;
    /**
     * Raw list from NativeAdListener2, expected to hold TTNativeAd objects for the casts below.
     */
    public final List ads;

    public NativeAdLoadedTask(NativeAdListener2 listener, List ads) {
        this.listener = listener;
        this.ads = ads;
    }

    @Override
    public void run() {
        if (ads == null || ads.isEmpty()) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_CSJSelfRenderFetcher" + "loadNativeInterstitialAd: FeedAdLoaded", " ad is null!  reqId " + CsjSelfRenderFetcher.getReqId(listener.fetcher));
            }
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 205, "原生模板广告渲染失败");
            return;
        }
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_CSJSelfRenderFetcher", "请求成功");
            StringBuilder sb = new StringBuilder();
            sb.append("\nreqId: ").append(CsjSelfRenderFetcher.getReqId(listener.fetcher));
            for (TTNativeAd ad : (List<TTNativeAd>) ads) {
                sb.append("\nInteractionType: ").append(ad.getInteractionType()).append("; \n");
                sb.append("ImageMode: ").append(ad.getImageMode()).append("; \n");
                sb.append(ad.getDescription()).append("; \n");
                sb.append(ad.getTitle()).append("; \n");
                List<TTImage> imageList = ad.getImageList();
                if (imageList != null) for (TTImage image : imageList) {
                    sb.append(image.getImageUrl()).append(", ");
                    sb.append(image.getWidth()).append("/").append(image.getHeight()).append(", ");
                }
                sb.append(" ===========next \n");
            }
            LOG.D("ssp_CSJSelfRenderFetcher" + " onFeedAdLoad ", sb.toString()
                    + "curThread " + Thread.currentThread().getId()
                    + " mainThread " + Looper.getMainLooper().getThread().getId()
                    + " isDestroy " + CsjSelfRenderFetcher.isDestroyed(listener.fetcher));
        }

        // Evaluated when the task runs, so a fetcher destroyed after the SDK answered fails with
        // 203 rather than delivering ads.
        if (listener.container == null ||
            CsjSelfRenderFetcher.isDestroyed(listener.fetcher) ||
            CsjSelfRenderFetcher.getCallback(listener.fetcher) == null) {
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 203, "资源缺失");
            return;
        }

        // Only the first ad's images decide; a null or empty list there fails the whole batch with
        // 202.
        List<TTImage> imageList = ((TTNativeAd) ads.get(0)).getImageList();
        TTImage image = null;
        if (imageList != null && imageList.size() > 0) {
            image = imageList.get(0);
        }

        if (image != null) {
            List<BaseAd> ads2 = new ArrayList<>(ads.size());
            for (TTNativeAd ad : (List<TTNativeAd>) ads) {
                // Both construction and price parsing sit in the try, so a wrapper constructor
                // that throws also just drops that ad. For example, a missing price gives the
                // string "null", parseDouble throws, and the ad is logged and skipped.
                try {
                    BaseAd adObj = new CsjSelfRenderAd(ad);
                    if (listener.fetcher.isRenderEnabled() && ad.getMediaExtraInfo() != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.I("ssp_CSJSelfRenderFetcher","bidding price "+ad.getMediaExtraInfo().get("price"));
                        }
                        adObj.setBiddingPrice(Double.parseDouble(ad.getMediaExtraInfo().get("price")+""));
                    }
                    ads2.add(adObj);
                } catch (Throwable e) {
                    LOG.E("ssp_CSJSelfRenderFetcher",e.getMessage());
                }
            }
            // The fetcher's own price goes to setBidPrice; the parsed per-ad prices are not used
            // here.
            listener.fetcher.setBidPrice(CsjSelfRenderFetcher.getPrice(listener.fetcher));
            // ads2 is delivered even when every ad was dropped and it is empty.
            if (CsjSelfRenderFetcher.getCallback(listener.fetcher) != null) {
                ((AdFetchCallback) CsjSelfRenderFetcher.getCallback(listener.fetcher)).onAdFetched(ads2);
            }
        } else {
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 202, "资源错误");
        }
    }
}
