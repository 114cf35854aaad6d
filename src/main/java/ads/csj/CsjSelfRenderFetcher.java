/*
 * Starts a self-render ad request through TTAdSdk, choosing the SDK load call and slot settings
 * from the placement config's type, and turns the returned SDK ads into BaseAd wrappers handed to
 * the fetch callback. The type-2 path is handled inline; the draw, stream, type-9 native and
 * default feed paths pass their results to separate listener classes, which post a loaded task
 * through runOnMain. Those classes reach the fetcher's inherited state only through the static
 * accessors here, so the request token, config, destroyed flag, price and callback they read are
 * this fetcher's own. Request, SDK and validation failures end in fail with a numeric code, while
 * a bad price only drops that one ad.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.csj.CsjBannerAd;
import ad.fetch.SelfRenderAdFetcher;
import ad.render.BaseAd;
import app.runtime.HitCounter;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲自渲染拉取
 */
public class CsjSelfRenderFetcher extends SelfRenderAdFetcher {
    /**
     * Log tag prefix; the listener and task classes repeat the same literal instead of reading
     * this field.
     */
    public final String logTag = "ssp_CSJSelfRenderFetcher";

    public CsjSelfRenderFetcher(String id, PlacementCfg config) {
        super(id, config);
    }

    // Access to the inherited state for the listener classes of this fetcher.
    static String getReqId(CsjSelfRenderFetcher fetcher) {
        return fetcher.requestToken;
    }

    static String getPlacementId(CsjSelfRenderFetcher fetcher) {
        return fetcher.positionId;
    }

    static String getAdSource(CsjSelfRenderFetcher fetcher) {
        return fetcher.adSource;
    }

    static PlacementCfg getAdRequest(CsjSelfRenderFetcher fetcher) {
        return fetcher.adRequest;
    }

    static boolean isDestroyed(CsjSelfRenderFetcher fetcher) {
        return fetcher.destroyed;
    }

    static double getPrice(CsjSelfRenderFetcher fetcher) {
        return fetcher.adPrice;
    }

    /**
     * Returned as Object; callers cast it to AdFetchCallback before calling onAdFetched.
     */
    static Object getCallback(CsjSelfRenderFetcher fetcher) {
        return fetcher.loadCallback;
    }

    /**
     * Lets listeners end the request through the inherited fail, so SDK errors and validation
     * failures take the same path as failures raised inside loadAd.
     */
    static void reportFailure(CsjSelfRenderFetcher fetcher, int code, String message) {
        fetcher.fail(code, message);
    }

    /**
     * Listeners run their loaded tasks through the fetcher's runOnMain with this, as the inline
     * type-2 listener does directly.
     */
    static void dispatchTask(CsjSelfRenderFetcher fetcher, Runnable task) {
        fetcher.runOnMain(task);
    }

    @Override
    public boolean isTemplateRender() {
        return false;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        TTAdManager ttAdManager = null;
        // Any Throwable from getAdManager is swallowed (logged only in debuggable builds) and
        // leaves ttAdManager null, so the check below reports 202 instead of letting loadAd throw.
        try {
            ttAdManager = TTAdSdk.getAdManager();
        } catch (Throwable e) {
            if (AppEnv.isDebuggable()) {
                LOG.D(logTag + "log", e.getMessage());
            }
        }

        if (ttAdManager == null || adRequest == null) {
            fail(202, "资源错误");
            return;
        }
        // nextCount is called with the source id, and the resulting value goes into every branch's
        // AdSlot together with customTag as the prime rit.
        int adloadSeq = HitCounter.nextCount(getSourceId());
        if (AppEnv.isDebuggable()) LOG.I(logTag, "穿山甲透传字段：CodeId = " + getSourceId() + ", AdloadSeq=" + adloadSeq
                + "，PrimeRit = " + customTag);
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        // Branch order decides if a config reports more than one type: type 2 wins, then 6, 8 and
        // 9, and anything else falls through to loadFeedAd.
        if (adRequest.isType2()) {
            // Type 2: one native ad of native type 1, image size 690x388, deep links allowed.
            AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSourceId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 388).setNativeAdType(1)
                .setAdloadSeq(adloadSeq)
                .setPrimeRit(customTag)
                .setAdCount(1)
                .build();

            if (AppEnv.isDebuggable()) LOG.D(logTag, "开始请求");
            // Only this inline path calls markRequestStart and, on load, reportSuccessDuration;
            // the listener-class paths do neither.
            markRequestStart();
            ttAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (AppEnv.isDebuggable()) LOG.E(logTag + " TTAdNative: onError ", "curThread "
                        + Thread.currentThread().getId()
                        + " mainThread " + Looper.getMainLooper().getThread().getId()
                        + code + " === " + message
                        + " reqId " + requestToken);
                    // adRequest is checked again because this callback runs later, and the
                    // recorder reads posId, delay and time ranges from it.
                    if (adRequest != null) {
                        ErrorCodeBanManager.recordBanWithMessage(positionId, adSource, code, message, adRequest.posId, adRequest.getDelayMillis(), adRequest.getTimeRanges());
                    }
                    fail(code, message);
                }

                @Override
                public void onNativeAdLoad(final List<TTNativeAd> ads) {
                    // A null or empty list fails with 205 right away, before anything is posted
                    // through runOnMain.
                    if (ads == null || ads.isEmpty()) {
                        if (AppEnv.isDebuggable())
                            LOG.E(logTag + "TTNativeAd: onNativeAdLoad", " ad is null!  requestToken " + requestToken);
                        fail(205, "原生模板广告渲染失败");
                        return;
                    }
                    // Recorded as soon as the SDK returns ads, so it is reported even if the
                    // checks below then fail the request.
                    reportSuccessDuration();
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (AppEnv.isDebuggable()) {
                                LOG.D(logTag, "请求成功");
                                StringBuilder sb = new StringBuilder();
                                sb.append("\nreqId: ").append(requestToken);
                                for (TTNativeAd ad : ads) {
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
                                LOG.D(logTag + " onNativeAdLoad ", sb.toString()
                                    + "curThread " + Thread.currentThread().getId()
                                    + " mainThread " + Looper.getMainLooper().getThread().getId()
                                    + " isDestroy " + destroyed);
                            }

                            // Checked inside the posted task, so a fetcher destroyed or stripped
                            // of its callback meanwhile fails with 203; the inherited adContainer
                            // is checked here, not the container passed to loadAd.
                            if (adContainer == null ||
                                    destroyed ||
                                    loadCallback == null) {
                                fail(203, "资源缺失");
                                return;
                            }

                            // Only the first ad decides acceptance: image mode 5 rejects the whole
                            // batch with 202, and so does a first ad without any image; later ads
                            // are not checked.
                            TTNativeAd ad = ads.get(0);
                            if (ad.getImageMode() == 5) {
                                fail(202, "资源错误");
                                return;
                            }
                            List<TTImage> imageList = ad.getImageList();
                            TTImage image = null;
                            if (imageList != null && imageList.size() > 0) {
                                image = imageList.get(0);
                            }

                            if (image != null) {
                                // Each ad becomes a CsjBannerAd; showAppPop is set only when the
                                // config weight is exactly 1.
                                List<BaseAd> ads2 = new ArrayList<>(ads.size());
                                for (TTNativeAd item : ads) {
                                    BaseAd adObj = new CsjBannerAd(item);
                                    adObj.setShowAppPop(adRequest != null && adRequest.weight == 1);
                                    // The add sits inside the try, so an ad whose price cannot be
                                    // parsed is logged and left out. Example: price 12.5 gives
                                    // "12.5" and a bidding price of 12.5, while a missing price
                                    // gives "null", parseDouble throws, and that ad is dropped.
                                    // With isRenderEnabled false no price is read and all ads are
                                    // kept.
                                    try {
                                        if (isRenderEnabled() && item.getMediaExtraInfo() != null) {
                                            if (AppEnv.isDebuggable())
                                                LOG.I(logTag, "bidding price " + item.getMediaExtraInfo().get("price"));
                                            adObj.setBiddingPrice(Double.parseDouble(item.getMediaExtraInfo().get("price") + ""));
                                        }
                                        ads2.add(adObj);
                                    } catch (Throwable e) {
                                        LOG.E(logTag, e.getMessage());
                                    }
                                }
                                // setBidPrice receives the fetcher's own adPrice, not any of the
                                // per-ad prices parsed above.
                                setBidPrice(adPrice);
                                // ads2 may be empty if every ad was dropped, and it is still
                                // delivered to the callback.
                                if (loadCallback != null)
                                    ((AdFetchCallback) loadCallback).onAdFetched(ads2);
                            } else {
                                fail(202, "资源错误");
                            }
                        }
                    });
                }
            });

        } else if (adRequest.isType6()) {
            // Type 6: draw feed ads, one per request, image size 720x1280; results go to
            // DrawAdListener with the loadAd container.
            ttAdNative.loadDrawFeedAd(new AdSlot.Builder()
                .setAdCount(1)
                .setCodeId(getSourceId())
                .setAdloadSeq(adloadSeq)
                .setPrimeRit(customTag)
                .setImageAcceptedSize(720, 1280).build(), new DrawAdListener(this, container));
        } else if (adRequest.isType8()) {
            // Type 8: stream request with only code id, load sequence and prime rit set;
            // StreamAdListener handles the result.
            AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSourceId())
                .setAdloadSeq(adloadSeq)
                .setPrimeRit(customTag)
                .build();

            if (AppEnv.isDebuggable()) LOG.D(logTag, "开始请求");
            ttAdNative.loadStream(adSlot, new StreamAdListener(this, container));
        } else if (adRequest.isType9()) {

            // Type 9: native ad of native type 2 at 1080x1920 with deep links allowed and no ad
            // count set; NativeAdListener2 handles the result.
            AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSourceId())
                .setSupportDeepLink(true)
                .setAdloadSeq(adloadSeq)
                .setPrimeRit(customTag)
                .setImageAcceptedSize(1080, 1920)
                .setNativeAdType(2).build();

            if (AppEnv.isDebuggable()) LOG.D(logTag, "开始请求");
            ttAdNative.loadNativeAd(adSlot, new NativeAdListener2(this, container));

        } else {
            // Every other type uses loadFeedAd with the minimal slot and FeedAdListener.
            AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSourceId())
                .setAdloadSeq(adloadSeq)
                .setPrimeRit(customTag)
                .build();
            if (AppEnv.isDebuggable()) LOG.D(logTag, "开始请求");
            ttAdNative.loadFeedAd(adSlot, new FeedAdListener(this, container));
        }
    }
}
