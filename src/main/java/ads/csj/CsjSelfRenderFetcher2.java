/*
 * Requests self-rendered ads through the TTAdSdk and delivers them as BaseAd lists to the
 * fetcher's AdFetchCallback. loadAd checks that the SDK manager and adRequest exist, builds an
 * AdSlot for the request type and starts the matching SDK load with a listener. Each listener
 * sends SDK errors to ErrorCodeBanManager and then fail(code, message). Each success is posted
 * through runOnMain as a Runnable that checks the batch, wraps every ad, reads bidding prices,
 * calls setBidPrice and then onAdFetched. The nested static classes hold the fetcher and read its
 * inherited adRequest, loadCallback, destroyed, adPrice and requestToken when they run, so a
 * destroy or a callback reset before the task runs turns a loaded batch into a 203 failure.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import ad.csj.CsjBannerAd2;
import ad.csj.CsjDrawAd;
import ad.csj.CsjFeedAd2;
import ad.csj.CsjSelfRenderAd;
import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import app.runtime.HitCounter;
import ad.fetch.SelfRenderAdFetcher;
import ad.render.BaseAd;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CsjSelfRenderFetcher2 extends SelfRenderAdFetcher {
    /**
     * Prefix for every log line this fetcher writes; the nested listener and task classes read it
     * through their fetcher reference, which is why it is public rather than private.
     */
    public final String csjLogTag;

    /**
     * The source id goes to the base class, and getSourceId() later supplies it as the code id of
     * every AdSlot built in loadAd and in the codeId part of the type 9 error log.
     */
    public CsjSelfRenderFetcher2(String sourceId2, PlacementCfg slotConfig) {
        super(sourceId2, slotConfig);
        csjLogTag = "ssp_CSJSelfRenderFetcher 4815";
    }

    /**
     * Returns without a callback of its own; the result arrives later through fail or onAdFetched,
     * called from the SDK listener or from the task it posts. Exactly one branch below runs per
     * call, chosen by the adRequest type checks in order 2, 6, 8, 9, then default.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup adContainer) {
        // Any Throwable from getAdManager is caught and only logged in debuggable builds, which
        // leaves ttAdManager null so the check below reports it as a 202 failure instead of
        // crashing loadAd.
        TTAdManager ttAdManager = null;
        try {
            ttAdManager = TTAdSdk.getAdManager();
        } catch (Throwable tr) {
            if (AppEnv.isDebuggable()) {
                LOG.D(csjLogTag + "log", tr.getMessage());
            }
        }
        // Neither an SDK call nor a sequence number is used when this check fails; the caller only
        // sees fail(202).
        if (ttAdManager == null || adRequest == null) {
            fail(202, "资源错误");
            return;
        }
        // Counted per source id and taken only after the precondition check passes, so each loadAd
        // call that reaches the SDK uses one new value; it is passed to every slot through
        // setAdloadSeq together with customTag as the prime rit.
        int adloadSeq = HitCounter.nextCount(getSourceId());
        if (AppEnv.isDebuggable()) {
            LOG.I(csjLogTag, "穿山甲透传字段：Code" + "Id = " + getSourceId() + ", AdloadSeq=" + adloadSeq + "，PrimeRit = " + customTag);
        }
        // The native loader is created from the passed Activity on each call and is not kept; the
        // listeners keep only the fetcher and the container.
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        // Slot type picks the SDK call and wrapper. Type 2 uses loadNativeAd with CsjBannerAd2,
        // type 6 uses loadDrawFeedAd with CsjDrawAd, and type 8 uses loadStream with CsjFeedAd2.
        // Type 9 uses loadNativeAd with CsjSelfRenderAd; anything else uses loadFeedAd with
        // CsjFeedAd2, with the bid price taken from the first ad.
        if (adRequest.isType2()) {
            // Type 2 slot: one ad, deep links allowed, native ad type 1 and an accepted image size
            // of 690 by 388 pixels.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(690, 388)
                    .setNativeAdType(1)
                    //原生广告添加穿山甲透传字段
                    .setAdloadSeq(adloadSeq)
                    .setPrimeRit(customTag)
                    .setAdCount(1)
                    .build();
            if (AppEnv.isDebuggable()) {
                LOG.D(csjLogTag, "开始请求");
            }
            // Only this branch marks the request start, and reportSuccessDuration in
            // onNativeAdLoad closes it; the other branches are not timed, and an onError here
            // leaves the timing open.
            markRequestStart();
            // Unlike the other types, this listener is an anonymous class, so it reads adRequest,
            // adContainer and the other fields directly rather than through a fetcher reference.
            ttAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                // The ban record gets the position, source, SDK error code and message, plus the
                // request's posId, delay and time ranges; fail then forwards the SDK code and
                // message unchanged, and it runs even when adRequest is null and the record is
                // skipped.
                @Override
                public void onError(int i, String message) {
                    //返回广告加载失败原因
                    if (AppEnv.isDebuggable()) {
                        LOG.E(csjLogTag + " TTAdNative: onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + i + " === " + message + " requestToken " + requestToken);
                    }
                    if (adRequest !=null) {
                        ErrorCodeBanManager.recordBanWithMessage(positionId, adSource, i, message, adRequest.posId, adRequest.getDelayMillis(), adRequest.getTimeRanges());
                    }
                    fail(i, message);
                }

                // A null or empty list fails with 205 right on the SDK callback thread, before any
                // runOnMain post and before the success duration is reported.
                @Override
                public void onNativeAdLoad(List<TTNativeAd> ads) {
                    //返回广告加载结果
                    if (ads == null || ads.isEmpty()) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E(csjLogTag + "TTNativeAd: onNativeAdLoad", " ad is null!  requestToken " + requestToken);
                        }
                        fail(205, "原生模板广告渲染失败");
                        return;
                    }
                    reportSuccessDuration();
                    // Everything that builds wrappers or touches loadCallback runs inside this
                    // posted Runnable, not on the thread that delivered onNativeAdLoad.
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Debug-only dump of every ad with its interaction type, image mode,
                            // description, title and image sizes; it does not change what is
                            // delivered.
                            if (AppEnv.isDebuggable()) {
                                LOG.D(csjLogTag, "请求成功");
                                StringBuilder builder = new StringBuilder();
                                builder.append("\nreqId: ");
                                builder.append(requestToken);
                                for (TTNativeAd ttNativeAd : ads) {
                                    builder.append("\nInteractionType: ");
                                    builder.append(ttNativeAd.getInteractionType());
                                    builder.append("; \n");
                                    builder.append("ImageMode: ");
                                    builder.append(ttNativeAd.getImageMode());
                                    builder.append("; \n");
                                    builder.append(ttNativeAd.getDescription());
                                    builder.append("; \n");
                                    builder.append(ttNativeAd.getTitle());
                                    builder.append("; \n");
                                    List<TTImage> imgList = ttNativeAd.getImageList();
                                    // A null image list is swapped for an empty one so the inner
                                    // loop is skipped instead of throwing.
                                    for (TTImage img : imgList != null ? imgList : new ArrayList<TTImage>()) {
                                        builder.append(img.getImageUrl());
                                        builder.append(", ");
                                        builder.append(img.getWidth());
                                        builder.append("/");
                                        builder.append(img.getHeight());
                                        builder.append(", ");
                                    }
                                    builder.append(" ===========next \n");
                                }
                                LOG.D(csjLogTag + " onNativeAdLoad ", builder.toString() + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + " isDestroy "+ destroyed);
                            }
                            // Checked inside the posted task, so it reflects the state at run
                            // time: a missing container, a destroyed fetcher or a cleared callback
                            // each give 203 even though the SDK returned ads.
                            if (adContainer == null || destroyed || loadCallback == null) {
                                fail(203, "资源缺失");
                                return;
                            }
                            // Only the first ad is checked for image mode and image; later ads in
                            // the list are wrapped without these checks.
                            TTNativeAd ttNativeAd = ads.get(0);
                            // 图片模式为 5 的广告按资源错误处理
                            if (ttNativeAd.getImageMode() == 5) {
                                fail(202, "资源错误");
                                return;
                            }
                            // The first image of the first ad must exist; a null list, an empty
                            // list or a null first element all fail with 202 and deliver nothing.
                            List<TTImage> imgList = ttNativeAd.getImageList();
                            TTImage img = (imgList != null && imgList.size() > 0) ? imgList.get(0) : null;
                            if (img == null) {
                                fail(202, "资源错误");
                                return;
                            }
                            // Sized to the batch, but an ad whose price step throws is left out,
                            // so the delivered list can be shorter than ads and even empty.
                            List<BaseAd> selfRenderAdList = new ArrayList<>(ads.size());
                            for (TTNativeAd ttNativeAd1 : ads) {
                                BaseAd baseAd = new CsjBannerAd2(ttNativeAd1);
                                // The app pop flag is true only when adRequest is present and its
                                // weight is exactly 1; any other weight gives false.
                                baseAd.setShowAppPop(adRequest!=null && adRequest.weight == 1);
                                try {
                                    // The price is read only when isRenderEnabled() is true, from
                                    // the "price" entry of the ad's media extra info; the value is
                                    // joined with "" and parsed, so a value of 1200 gives "1200"
                                    // and 1200.0, while a missing key gives "null", which throws
                                    // NumberFormatException.
                                    if (isRenderEnabled()) {
                                        Map map = ttNativeAd1.getMediaExtraInfo();
                                        if (map != null) {
                                            if (AppEnv.isDebuggable()) {
                                                LOG.I(csjLogTag, "bidding price " + map.get("price"));
                                            }
                                            baseAd.setPrice(Double.parseDouble(map.get("price") + ""));
                                        }
                                    }
                                    selfRenderAdList.add(baseAd);
                                }catch (Throwable tr) {
                                    // A throw from setPrice or parseDouble is caught per ad: this
                                    // ad is logged and skipped, and the loop goes on with the next
                                    // one.
                                    LOG.E(csjLogTag, tr.getMessage());
                                }
                            }
                            // The fetcher's bid is set from its own adPrice field, not from any
                            // per-ad price parsed in the loop.
                            setBidPrice(adPrice);
                            // loadCallback was non-null at the check above, so this second check
                            // covers only a change between the two reads; the cast assumes the
                            // callback is an AdFetchCallback.
                            if (loadCallback != null) {
                                ((AdFetchCallback) loadCallback).onAdFetched(selfRenderAdList);
                            }
                        }
                    });
                }
            });
        } else if (adRequest.isType6()) {
            //穿山甲Draw广告
            TTAdNative.DrawFeedAdListener listener = new DrawFeedListener(this, adContainer);

            // Draw slot: one ad and an accepted image size of 720 by 1280. This branch neither
            // marks the request start nor writes the start log.
            AdSlot adSlot = new AdSlot.Builder()
                    .setAdCount(1)
                    .setCodeId(getSourceId())
                    .setAdloadSeq(adloadSeq)
                    .setPrimeRit(customTag)
                    .setImageAcceptedSize(720, 1280)
                    .build();
            // Results come back to DrawFeedListener, which posts DrawFeedLoadTask for both an
            // empty and a filled list.
            ttAdNative.loadDrawFeedAd(adSlot, listener);
        } else if (adRequest.isType8()) {
            //穿山甲 feed 信息流广告
            TTAdNative.FeedAdListener listener = new FeedListener(this, adContainer);

            // Stream slot carries only code id, load sequence and prime rit: no ad count, image
            // size or native type is set here.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setAdloadSeq(adloadSeq)
                    .setPrimeRit(customTag)
                    .build();
            //调用信息流广告加载接口
            if (AppEnv.isDebuggable()) {
                LOG.D(csjLogTag, "开始请求");
            }
            ttAdNative.loadStream(adSlot, listener);
        } else if (adRequest.isType9()) {
            // Type 9 slot: deep links allowed, native ad type 2 and an accepted image size of 1080
            // by 1920, with no ad count set.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setSupportDeepLink(true)
                    .setAdloadSeq(adloadSeq)
                    .setPrimeRit(customTag)
                    .setImageAcceptedSize(1080, 1920)
                    .setNativeAdType(2)
                    .build();
            if (AppEnv.isDebuggable()) {
                LOG.D(csjLogTag, "开始请求");
            }
            // NativeListener handles this load and wraps each ad in CsjSelfRenderAd instead of the
            // CsjBannerAd2 used by type 2.
            ttAdNative.loadNativeAd(adSlot, new NativeListener(this, adContainer));
        } else {
            //穿山甲feed信息流广告
            TTAdNative.FeedAdListener listener = new BiddingFeedListener(this, adContainer);

            // Any type not matched above, including an adRequest where none of the type checks
            // hold, takes this loadFeedAd path with BiddingFeedListener.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setAdloadSeq(adloadSeq)
                    .setPrimeRit(customTag)
                    .build();
            //调用信息流广告加载接口
            if (AppEnv.isDebuggable()) {
                LOG.D(csjLogTag, "开始请求");
            }
            ttAdNative.loadFeedAd(adSlot, listener);
        }
    }

    /**
     * Returns false whatever branch loadAd took.
     */
    @Override
    public boolean isTemplateRender() {
        return false;
    }

    /**
     * Listener for the type 6 draw load: success goes to a DrawFeedLoadTask on the main runner,
     * and errors are recorded and failed without the debug log the other listeners write.
     */
    static class DrawFeedListener implements TTAdNative.DrawFeedAdListener {

        private final CsjSelfRenderFetcher2 fetcher;
        private final ViewGroup container;

        DrawFeedListener(CsjSelfRenderFetcher2 fetcher, ViewGroup container) {
            this.fetcher = fetcher;
            this.container = container;
        }

        @Override
        public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
            // The list is handed over as is, null or empty included; the task makes the emptiness
            // check, so 217 is reported from inside the posted Runnable.
            fetcher.runOnMain(new DrawFeedLoadTask(this, ads));
        }

        @Override
        public void onError(int i, String s) {
            if (fetcher.adRequest !=null) {
                ErrorCodeBanManager.recordBanWithMessage(fetcher.positionId, fetcher.adSource, i, s, fetcher.adRequest.posId, fetcher.adRequest.getDelayMillis(), fetcher.adRequest.getTimeRanges());
            }
            fetcher.fail(i, s);
        }
    }

    /**
     * Takes a raw List and casts each element to TTDrawFeedAd, so it depends on DrawFeedListener
     * being its only creator.
     */
    static class DrawFeedLoadTask implements Runnable {
        private final DrawFeedListener listener;
        private final List ads;

        DrawFeedLoadTask(DrawFeedListener listener, List ads) {
            this.listener = listener;
            this.ads = ads;
        }

        @Override
        public void run() {
            // An empty or null draw batch fails with 217, a code used only by this path.
            if (ads == null || ads.isEmpty()) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(listener.fetcher.csjLogTag + "TTDrawFeedAd: FeedAdLoaded", " ad is null!  requestToken " + listener.fetcher.requestToken);
                }
                listener.fetcher.fail(217, "Draw模板广告渲染失败");
                return;
            }
            if (AppEnv.isDebuggable()) {
                LOG.D(listener.fetcher.csjLogTag, "请求成功");
                StringBuilder builder = new StringBuilder();
                builder.append("\nreqId: ");
                builder.append(listener.fetcher.requestToken);
                for (Object obj : ads) {
                    TTDrawFeedAd ttfeedAd = (TTDrawFeedAd) obj;
                    builder.append("\nInteractionType: ");
                    builder.append(ttfeedAd.getInteractionType());
                    builder.append("; \n");
                    builder.append("ImageMode: ");
                    builder.append(ttfeedAd.getImageMode());
                    builder.append("; \n");
                    builder.append(ttfeedAd.getDescription());
                    builder.append("; \n");
                    builder.append(ttfeedAd.getTitle());
                    builder.append("; \n");
                    List<TTImage> imgList = ttfeedAd.getImageList();
                    for (TTImage img : imgList != null ? imgList : new ArrayList<TTImage>()) {
                        builder.append(img.getImageUrl());
                        builder.append(", ");
                        builder.append(img.getWidth());
                        builder.append("/");
                        builder.append(img.getHeight());
                        builder.append(", ");
                    }
                    builder.append(" ===========next \n");
                }
            }
            // Same run-time guard as the other tasks: missing container, destroyed fetcher or no
            // callback gives 203.
            if (listener.container == null || listener.fetcher.destroyed || listener.fetcher.loadCallback == null) {
                listener.fetcher.fail(203, "资源缺失");
                return;
            }
            // Only the first draw ad's first image is required; a missing one fails the whole
            // batch with 202.
            TTDrawFeedAd ttDrawFeedAd = (TTDrawFeedAd) this.ads.get(0);
            List<TTImage> imgList = ttDrawFeedAd.getImageList();
            TTImage img = (imgList != null && imgList.size() > 0) ? imgList.get(0) : null;
            if (img == null) {
                listener.fetcher.fail(202, "资源错误");
                return;
            }
            List<BaseAd> selfRenderAdList = new ArrayList<>(ads.size());
            for (Object obj : this.ads) {
                TTDrawFeedAd ttDrawFeedAd1 = (TTDrawFeedAd) obj;
                // Every draw ad is wrapped in CsjDrawAd; the app pop flag follows the same weight
                // == 1 rule as the type 2 branch.
                BaseAd baseAd = new CsjDrawAd(ttDrawFeedAd1);
                baseAd.setShowAppPop(listener.fetcher.adRequest!=null && listener.fetcher.adRequest.weight == 1);
                try {
                    // Price parsing matches the type 2 path, and a throw drops only this ad after
                    // logging it.
                    if (listener.fetcher.isRenderEnabled()) {
                        Map map = ttDrawFeedAd1.getMediaExtraInfo();
                        if (map != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.I(listener.fetcher.csjLogTag, "bidding price " + map.get("price"));
                            }
                            baseAd.setPrice(Double.parseDouble(map.get("price") + ""));
                        }
                    }
                    selfRenderAdList.add(baseAd);
                }catch (Throwable tr) {
                    LOG.E(listener.fetcher.csjLogTag, tr.getMessage());
                }
            }
            // The bid again comes from the fetcher's adPrice, independent of the parsed per-ad
            // prices.
            listener.fetcher.setBidPrice(listener.fetcher.adPrice);
            if (listener.fetcher.loadCallback != null) {
                ((AdFetchCallback) listener.fetcher.loadCallback).onAdFetched(selfRenderAdList);
            }
        }
    }

    /**
     * Listener for the type 8 stream load; it logs errors in debuggable builds, records them with
     * ErrorCodeBanManager and fails with the SDK's code, and posts FeedLoadTask on success.
     */
    static class FeedListener implements TTAdNative.FeedAdListener {

        private final CsjSelfRenderFetcher2 fetcher;
        private final ViewGroup container;

        FeedListener(CsjSelfRenderFetcher2 fetcher, ViewGroup container) {
            this.fetcher = fetcher;
            this.container = container;
        }

        @Override
        public void onError(int i, String s) {
            if (AppEnv.isDebuggable()) {
                LOG.E(fetcher.csjLogTag + " TTFeedAds: onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + i + " === " + s + " requestToken " + fetcher.requestToken);
            }
            if (fetcher.adRequest !=null) {
                ErrorCodeBanManager.recordBanWithMessage(fetcher.positionId, fetcher.adSource, i, s, fetcher.adRequest.posId, fetcher.adRequest.getDelayMillis(), fetcher.adRequest.getTimeRanges());
            }
            fetcher.fail(i, s);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {
            fetcher.runOnMain(new FeedLoadTask(this, ads));
        }
    }

    /**
     * Builds CsjFeedAd2 wrappers for the stream batch; unlike the type 2, draw and bidding feed
     * paths it makes no setShowAppPop call, so each wrapper keeps its own default for that flag.
     */
    static class FeedLoadTask implements Runnable {
        private final FeedListener listener;
        private final List ads;

        FeedLoadTask(FeedListener listener, List ads) {
            this.listener = listener;
            this.ads = ads;
        }

        @Override
        public void run() {
            // Null or empty stream results fail with 205, the same code as the native and feed
            // paths.
            if (ads == null || ads.isEmpty()) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(listener.fetcher.csjLogTag + "TTFeedAds: FeedAdLoaded", " ad is null!  requestToken " + listener.fetcher.requestToken);
                }
                listener.fetcher.fail(205, "原生模板广告渲染失败");
                return;
            }
            if (AppEnv.isDebuggable()) {
                LOG.D(listener.fetcher.csjLogTag, "请求成功");
                StringBuilder builder = new StringBuilder();
                builder.append("\nreqId: ");
                builder.append(listener.fetcher.requestToken);
                for (Object obj : ads) {
                    TTFeedAd ttfeedAd = (TTFeedAd) obj;
                    builder.append("\nInteractionType: ");
                    builder.append(ttfeedAd.getInteractionType());
                    builder.append("; \n");
                    builder.append("ImageMode: ");
                    builder.append(ttfeedAd.getImageMode());
                    builder.append("; \n");
                    builder.append(ttfeedAd.getDescription());
                    builder.append("; \n");
                    builder.append(ttfeedAd.getTitle());
                    builder.append("; \n");
                    List<TTImage> imgList = ttfeedAd.getImageList();
                    for (TTImage img : imgList != null ? imgList : new ArrayList<TTImage>()) {
                        builder.append(img.getImageUrl());
                        builder.append(", ");
                        builder.append(img.getWidth());
                        builder.append("/");
                        builder.append(img.getHeight());
                        builder.append(", ");
                    }
                    builder.append(" ===========next \n");
                }
                LOG.D(listener.fetcher.csjLogTag + " onFeedAdLoad ", builder.toString() + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() +" isDestroy "+ listener.fetcher.destroyed);
            }
            // Checked after the debug dump, which prints the destroyed flag so the log shows why
            // 203 was chosen.
            if (listener.container == null || listener.fetcher.destroyed || listener.fetcher.loadCallback == null) {
                listener.fetcher.fail(203, "资源缺失");
                return;
            }
            // Like the other tasks, only the first ad needs an image; later ads are wrapped even
            // with no images.
            TTFeedAd ttFeedAd = (TTFeedAd) this.ads.get(0);
            List<TTImage> imgList = ttFeedAd.getImageList();
            TTImage img = (imgList != null && imgList.size() > 0) ? imgList.get(0) : null;
            if (img == null) {
                listener.fetcher.fail(202, "资源错误");
                return;
            }
            List<BaseAd> selfRenderAdList = new ArrayList<>(ads.size());
            for (Object obj : this.ads) {
                TTFeedAd ttFeedAd1 = (TTFeedAd) obj;
                // The CsjFeedAd2 constructor sits outside the try, so a throw from it is not
                // caught here; only the price steps and the add are guarded.
                BaseAd baseAd = new CsjFeedAd2(ttFeedAd1);
                try {
                    if (listener.fetcher.isRenderEnabled()) {
                        Map map = ttFeedAd1.getMediaExtraInfo();
                        if (map != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.I(listener.fetcher.csjLogTag, "bidding price " + map.get("price"));
                            }
                            baseAd.setPrice(Double.parseDouble(map.get("price") + ""));
                        }
                    }
                    selfRenderAdList.add(baseAd);
                }catch (Throwable tr) {
                    LOG.E(listener.fetcher.csjLogTag, tr.getMessage());
                }
            }
            // The bid is set from adPrice before delivery, regardless of how many ads survived the
            // loop.
            listener.fetcher.setBidPrice(listener.fetcher.adPrice);
            if (listener.fetcher.loadCallback != null) {
                ((AdFetchCallback) listener.fetcher.loadCallback).onAdFetched(selfRenderAdList);
            }
        }
    }

    /**
     * Listener for the type 9 native load; its debug error log also names the code id, which the
     * other listeners leave out.
     */
    static class NativeListener implements TTAdNative.NativeAdListener {

        private final CsjSelfRenderFetcher2 fetcher;
        private final ViewGroup container;

        NativeListener(CsjSelfRenderFetcher2 fetcher, ViewGroup container) {
            this.fetcher = fetcher;
            this.container = container;
        }

        @Override
        public void onError(int i, String s) {
            if (AppEnv.isDebuggable()) {
                LOG.E(fetcher.csjLogTag + " loadNativeInterstitialAd: onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + " codeId " + fetcher.getSourceId() + ", " + i + " === " + s + " requestToken " + fetcher.requestToken);
            }
            if (fetcher.adRequest != null) {
                ErrorCodeBanManager.recordBanWithMessage(fetcher.positionId, fetcher.adSource, i, s, fetcher.adRequest.posId, fetcher.adRequest.getDelayMillis(), fetcher.adRequest.getTimeRanges());
            }
            fetcher.fail(i, s);
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> ads) {
            // Posting defers every check, including the empty-list one, to NativeLoadTask on the
            // main runner.
            fetcher.runOnMain(new NativeLoadTask(this, ads));
        }
    }

    /**
     * Builds CsjSelfRenderAd wrappers; the guard is written as a positive condition with the 203
     * failure in the else branch, but the outcomes match the other tasks.
     */
    static class NativeLoadTask implements Runnable {
        private final NativeListener listener;
        private final List ads;

        NativeLoadTask(NativeListener listener, List ads) {
            this.listener = listener;
            this.ads = ads;
        }

        @Override
        public void run() {
            // Null or empty results fail with 205 before any wrapping.
            if (ads == null || ads.isEmpty()) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(listener.fetcher.csjLogTag + "loadNativeInterstitialAd: FeedAdLoaded", " ad is null!  requestToken " + listener.fetcher.requestToken);
                }
                listener.fetcher.fail(205, "原生模板广告渲染失败");
                return;
            }
            if (AppEnv.isDebuggable()) {
                LOG.D(listener.fetcher.csjLogTag, "请求成功");
                StringBuilder builder = new StringBuilder();
                builder.append("\nreqId: ");
                builder.append(listener.fetcher.requestToken);
                for (Object obj : ads) {
                    TTNativeAd ttNativeAd = (TTNativeAd) obj;
                    builder.append("\nInteractionType: ");
                    builder.append(ttNativeAd.getInteractionType());
                    builder.append("; \n");
                    builder.append("ImageMode: ");
                    builder.append(ttNativeAd.getImageMode());
                    builder.append("; \n");
                    builder.append(ttNativeAd.getDescription());
                    builder.append("; \n");
                    builder.append(ttNativeAd.getTitle());
                    builder.append("; \n");
                    List<TTImage> imgList = ttNativeAd.getImageList();
                    for (TTImage img : imgList != null ? imgList : new ArrayList<TTImage>()) {
                        builder.append(img.getImageUrl());
                        builder.append(", ");
                        builder.append(img.getWidth());
                        builder.append("/");
                        builder.append(img.getHeight());
                        builder.append(", ");
                    }
                    builder.append(" ===========next \n");
                }
                LOG.D(listener.fetcher.csjLogTag + " onFeedAdLoad ", builder.toString() + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() +" isDestroy "+ listener.fetcher.destroyed);
            }
            // All three conditions must hold to continue; otherwise the else branch at the end
            // reports 203.
            if (listener.container != null && !listener.fetcher.destroyed && listener.fetcher.loadCallback != null) {
                TTNativeAd ttNativeAd = (TTNativeAd) this.ads.get(0);
                List<TTImage> imgList = ttNativeAd.getImageList();
                TTImage img = (imgList != null && imgList.size() > 0) ? imgList.get(0) : null;
                // A missing first image fails with 202, and no list is delivered.
                if (img == null) {
                    listener.fetcher.fail(202, "资源错误");
                } else {
                    List<BaseAd> selfRenderAdList = new ArrayList<>(ads.size());
                    for (Object obj : this.ads) {
                        TTNativeAd ttNativeAd1 = (TTNativeAd) obj;
                        try {
                            // Here the wrapper is built inside the try, so a throwing
                            // CsjSelfRenderAd constructor also just drops that one ad; no app pop
                            // flag is set on these wrappers.
                            BaseAd baseAd = new CsjSelfRenderAd(ttNativeAd1);
                            if (listener.fetcher.isRenderEnabled()) {
                                Map map = ttNativeAd1.getMediaExtraInfo();
                                if (map != null) {
                                    if (AppEnv.isDebuggable()) {
                                        LOG.I(listener.fetcher.csjLogTag, "bidding price " + map.get("price"));
                                    }
                                    baseAd.setPrice(Double.parseDouble(map.get("price") + ""));
                                }
                            }
                            selfRenderAdList.add(baseAd);
                        }catch (Throwable tr) {
                            LOG.E(listener.fetcher.csjLogTag, tr.getMessage());
                        }
                    }
                    // Bid price comes from adPrice, as in the type 2, draw and stream paths.
                    listener.fetcher.setBidPrice(listener.fetcher.adPrice);
                    if (listener.fetcher.loadCallback != null) {
                        ((AdFetchCallback) listener.fetcher.loadCallback).onAdFetched(selfRenderAdList);
                    }
                }
            } else {
                listener.fetcher.fail(203, "资源缺失");
            }
        }
    }

    /**
     * Listener for the default loadFeedAd path; the structure matches FeedListener, but success
     * posts BiddingFeedLoadTask, which also sets the bid from the first ad's price.
     */
    static class BiddingFeedListener implements TTAdNative.FeedAdListener {

        private final CsjSelfRenderFetcher2 fetcher;
        private final ViewGroup container;

        BiddingFeedListener(CsjSelfRenderFetcher2 fetcher, ViewGroup container) {
            this.fetcher = fetcher;
            this.container = container;
        }

        @Override
        public void onError(int i, String s) {
            if (AppEnv.isDebuggable()) {
                LOG.E(fetcher.csjLogTag + " TTFeedAds: onError ", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + i + " === " + s + " requestToken " + fetcher.requestToken);
            }
            if (fetcher.adRequest != null) {
                ErrorCodeBanManager.recordBanWithMessage(fetcher.positionId, fetcher.adSource, i, s, fetcher.adRequest.posId, fetcher.adRequest.getDelayMillis(), fetcher.adRequest.getTimeRanges());
            }
            fetcher.fail(i, s);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {
            // The task receives the raw SDK list; all checks and wrapping happen on the main
            // runner.
            fetcher.runOnMain(new BiddingFeedLoadTask(this, ads));
        }
    }

    /**
     * Unlike the other tasks, one failing ad fails the whole batch here rather than being skipped,
     * because the try encloses the loop.
     */
    static class BiddingFeedLoadTask implements Runnable {
        private final BiddingFeedListener listener;
        private final List ads;

        BiddingFeedLoadTask(BiddingFeedListener listener, List ads) {
            this.listener = listener;
            this.ads = ads;
        }

        @Override
        public void run() {
            // Null or empty results fail with 205.
            if (ads == null || ads.isEmpty()) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(listener.fetcher.csjLogTag + "TTFeedAds: FeedAdLoaded", " ad is null!  requestToken " + listener.fetcher.requestToken);
                }
                listener.fetcher.fail(205, "原生模板广告渲染失败");
                return;
            }
            if (AppEnv.isDebuggable()) {
                LOG.D(listener.fetcher.csjLogTag, "请求成功");
                StringBuilder builder = new StringBuilder();
                builder.append("\nreqId: ");
                builder.append(listener.fetcher.requestToken);
                for (Object obj : ads) {
                    TTFeedAd ttfeedAd = (TTFeedAd) obj;
                    builder.append("\nInteractionType: ");
                    builder.append(ttfeedAd.getInteractionType());
                    builder.append("; \n");
                    builder.append("ImageMode: ");
                    builder.append(ttfeedAd.getImageMode());
                    builder.append("; \n");
                    builder.append(ttfeedAd.getDescription());
                    builder.append("; \n");
                    builder.append(ttfeedAd.getTitle());
                    builder.append("; \n");
                    List<TTImage> imgList = ttfeedAd.getImageList();
                    for (TTImage img : imgList != null ? imgList : new ArrayList<TTImage>()) {
                        builder.append(img.getImageUrl());
                        builder.append(", ");
                        builder.append(img.getWidth());
                        builder.append("/");
                        builder.append(img.getHeight());
                        builder.append(", ");
                    }
                    builder.append(" ===========next \n");
                }
                LOG.D(listener.fetcher.csjLogTag + " onFeedAdLoad ", builder.toString() + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() +" isDestroy "+ listener.fetcher.destroyed);
            }
            // The same run-time guard as NativeLoadTask: all three must hold, or the else branch
            // fails with 203.
            if (listener.container != null && !listener.fetcher.destroyed && listener.fetcher.loadCallback != null) {
                TTFeedAd ttFeedAd = (TTFeedAd) this.ads.get(0);
                TTImage img = null;
                // One try covers the whole batch here. A throw from any single ad, such as an
                // unparsable price, ends the run after one log line and fails the batch with 202.
                try {
                    List<TTImage> imgList = ttFeedAd.getImageList();
                    img = (imgList != null && imgList.size() > 0) ? imgList.get(0) : null;
                    if (img == null) {
                        listener.fetcher.fail(202, "资源错误");
                        return;
                    }
                    // The list is built fully before delivery; an exception partway through throws
                    // it away, so no partial batch reaches the callback.
                    List<BaseAd> selfRenderAdList = new ArrayList<>(ads.size());

                    for (Object obj : this.ads) {
                        TTFeedAd ttFeedAd1 = (TTFeedAd) obj;
                        BaseAd baseAd = new CsjFeedAd2(ttFeedAd1);
                        // App pop is enabled only for a request weight of exactly 1, matching the
                        // type 2 and draw paths.
                        baseAd.setShowAppPop(listener.fetcher.adRequest !=null && listener.fetcher.adRequest.weight == 1);
                        if (listener.fetcher.isRenderEnabled()) {
                            Map map = ttFeedAd1.getMediaExtraInfo();
                            if (map != null) {
                                if (AppEnv.isDebuggable()) {
                                    LOG.I(listener.fetcher.csjLogTag, "bidding price " + map.get("price"));
                                }
                                baseAd.setPrice(Double.parseDouble(map.get("price") + ""));
                            }
                        }

                        selfRenderAdList.add(baseAd);
                    }
                    // With rendering enabled and extra info on the first ad, the bid is that ad's
                    // price, so "price" 350 gives setBidPrice(350.0); with rendering disabled or
                    // no extra info the bid falls back to adPrice. A missing price key here
                    // throws, and the catch below turns it into a 202 failure.
                    if (listener.fetcher.isRenderEnabled()) {
                        Map map = ttFeedAd.getMediaExtraInfo();
                        if (map != null) {
                            listener.fetcher.setBidPrice(Double.parseDouble(map.get("price") + ""));
                        } else {
                            listener.fetcher.setBidPrice(listener.fetcher.adPrice);
                        }
                    } else {
                        listener.fetcher.setBidPrice(listener.fetcher.adPrice);
                    }
                    // The callback call is inside the same try, so a throw from onAdFetched is
                    // also caught below and reported as 202 after the list was delivered.
                    if (listener.fetcher.loadCallback != null) {
                        ((AdFetchCallback) listener.fetcher.loadCallback).onAdFetched(selfRenderAdList);
                    }
                } catch (Throwable tr) {
                    // Any Throwable from image lookup, wrapping, price parsing, setBidPrice or
                    // delivery is logged with its message and reported as fail(202).
                    LOG.E(listener.fetcher.csjLogTag, tr.getMessage());
                    listener.fetcher.fail(202, "资源错误");
                }
            } else {
                // Reached when the container is null, the fetcher is destroyed or no callback is
                // set at run time.
                listener.fetcher.fail(203, "资源缺失");
            }
        }
    }

}
