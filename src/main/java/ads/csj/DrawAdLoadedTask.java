/*
 * Validates a draw feed result and, if it passes, wraps every ad as a CsjDrawAd and delivers the
 * list to the fetcher's AdFetchCallback. All fetcher state is read through CsjSelfRenderFetcher's
 * static accessors, and problems are reported through reportFailure with codes 217, 203 or 202.
 * Unlike the inline type-2 path, there is no image-mode check.
 */
package ads.csj;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.csj.CsjDrawAd;
import ad.render.BaseAd;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.List;

public class DrawAdLoadedTask implements Runnable {
    public final DrawAdListener listener;
    /**
     * Raw list from DrawAdListener; the casts below assume it holds TTDrawFeedAd objects.
     */
    public final List ads;

    public DrawAdLoadedTask(DrawAdListener listener, List ads) {
        this.listener = listener;
        this.ads = ads;
    }

    @Override
    public void run() {
        // Null or empty results fail with 217 here, not the 205 used by the other loaded tasks.
        if (ads == null || ads.isEmpty()) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_CSJSelfRenderFetcher" + "TTDrawFeedAd: FeedAdLoaded", " ad is null!  reqId " + CsjSelfRenderFetcher.getReqId(listener.fetcher));
            }
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 217, "Draw模板广告渲染失败");
            return;
        }
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_CSJSelfRenderFetcher", "请求成功");
            StringBuilder sb = new StringBuilder();
            sb.append("\nreqId: ").append(CsjSelfRenderFetcher.getReqId(listener.fetcher));
            for (TTDrawFeedAd ad : (List<TTDrawFeedAd>) ads) {
                sb.append("\nInteractionType: ").append(ad.getInteractionType()).append("; \n");
                sb.append("ImageMode: ").append(ad.getImageMode()).append("; \n");
                sb.append(ad.getDescription()).append("; \n");
                sb.append(ad.getTitle()).append("; \n");
                List<TTImage> imageList = ad.getImageList();
                if (imageList != null) {
                    for (TTImage image : imageList) {
                        sb.append(image.getImageUrl()).append(", ");
                        sb.append(image.getWidth()).append("/").append(image.getHeight()).append(", ");
                    }
                }
                sb.append(" ===========next \n");
            }
        }

        // Checked when the task runs, not when the SDK answered, so a fetcher destroyed in between
        // fails with 203 instead of delivering ads.
        if (listener.container == null ||
            CsjSelfRenderFetcher.isDestroyed(listener.fetcher) ||
            CsjSelfRenderFetcher.getCallback(listener.fetcher) == null) {
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 203, "资源缺失");
            return;
        }

        // Only the first ad's image list is inspected; if it is null or empty the whole batch
        // fails with 202, even when later ads have images.
        List<TTImage> imageList = ((TTDrawFeedAd) ads.get(0)).getImageList();
        TTImage image = null;
        if (imageList != null && imageList.size() > 0) {
            image = imageList.get(0);
        }

        if (image != null) {
            List<BaseAd> ads2 = new ArrayList<>(ads.size());
            for (TTDrawFeedAd ad : (List<TTDrawFeedAd>) ads) {
                BaseAd adObj = new CsjDrawAd(ad);
                // showAppPop is true only for a config weight of exactly 1, and false when the
                // config is null.
                adObj.setShowAppPop(CsjSelfRenderFetcher.getAdRequest(listener.fetcher) != null && CsjSelfRenderFetcher.getAdRequest(listener.fetcher).weight == 1);
                // The add is inside the try, so an ad whose price is missing or unparsable while
                // the extra-info map exists throws and is left out of ads2; the others are still
                // delivered. When isRenderEnabled is false no price is read and every ad is kept.
                try {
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
            // The fetcher's own price is applied here, separate from the per-ad bidding prices
            // parsed above.
            listener.fetcher.setBidPrice(CsjSelfRenderFetcher.getPrice(listener.fetcher));
            if (CsjSelfRenderFetcher.getCallback(listener.fetcher) != null) {
                ((AdFetchCallback) CsjSelfRenderFetcher.getCallback(listener.fetcher)).onAdFetched(ads2);
            }
        } else {
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 202, "资源错误");
        }
    }
}
