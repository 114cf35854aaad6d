/*
 * Checks a stream result and delivers it as CsjFeedAd wrappers to the fetcher's AdFetchCallback,
 * the same wrapper the default feed path uses. Gates run in order: an empty list fails with 205, a
 * destroyed fetcher or missing container or callback with 203, and a first ad without images with
 * 202. No showAppPop flag is set on these wrappers.
 */
package ads.csj;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.csj.CsjFeedAd;
import ad.render.BaseAd;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.List;

public class StreamAdLoadedTask implements Runnable {

    public final StreamAdListener listener;
    /**
     * Raw list from StreamAdListener; the casts assume TTFeedAd elements.
     */
    public final List ads;

    public StreamAdLoadedTask(StreamAdListener listener, List ads) {
        this.listener = listener;
        this.ads = ads;
    }

    @Override
    public void run() {
        if (ads == null || ads.isEmpty()) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_CSJSelfRenderFetcher" + "TTFeedAds: FeedAdLoaded", " ad is null!  reqId " + CsjSelfRenderFetcher.getReqId(listener.fetcher));
            }
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 205, "原生模板广告渲染失败");
            return;
        }
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_CSJSelfRenderFetcher", "请求成功");
            StringBuilder sb = new StringBuilder();
            sb.append("\nreqId: ").append(CsjSelfRenderFetcher.getReqId(listener.fetcher));
            for (TTFeedAd ad : (List<TTFeedAd>) ads) {
                sb.append("\nInteractionType: ").append(ad.getInteractionType()).append("; \n");
                sb.append("ImageMode: ").append(ad.getImageMode()).append("; \n");
                sb.append(ad.getDescription()).append("; \n");
                sb.append(ad.getTitle()).append("; \n");
                List<TTImage> imageList = ad.getImageList();
                // A null image list is replaced by an empty one, so the debug dump loops zero
                // times instead of throwing.
                for (TTImage image : imageList == null ? new ArrayList<TTImage>() : imageList) {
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

        // Read when the task runs, so state changes after the SDK answered still stop delivery
        // with 203.
        if (listener.container == null ||
            CsjSelfRenderFetcher.isDestroyed(listener.fetcher) ||
            CsjSelfRenderFetcher.getCallback(listener.fetcher) == null) {
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 203, "资源缺失");
            return;
        }

        // Only the first ad is inspected: with no images there the batch fails with 202, even if
        // later ads have some.
        List<TTImage> imageList = ((TTFeedAd) ads.get(0)).getImageList();
        TTImage image = null;
        if (imageList != null && imageList.size() > 0) {
            image = imageList.get(0);
        }

        if (image != null) {
            List<BaseAd> ads2 = new ArrayList<>(ads.size());
            for (TTFeedAd ad : (List<TTFeedAd>) ads) {
                BaseAd adObj = new CsjFeedAd(ad);
                // Construction stays outside the try, so only pricing errors drop an ad. Example:
                // price "3.2" parses to 3.2, while a missing price becomes "null" and that ad is
                // logged and skipped.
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
            // setBidPrice receives the fetcher's own price, not the per-ad values parsed above;
            // the callback then gets ads2 even if it ended up empty.
            listener.fetcher.setBidPrice(CsjSelfRenderFetcher.getPrice(listener.fetcher));
            if (CsjSelfRenderFetcher.getCallback(listener.fetcher) != null) {
                ((AdFetchCallback) CsjSelfRenderFetcher.getCallback(listener.fetcher)).onAdFetched(ads2);
            }
        } else {
            CsjSelfRenderFetcher.reportFailure(listener.fetcher, 202, "资源错误");
        }
    }
}
