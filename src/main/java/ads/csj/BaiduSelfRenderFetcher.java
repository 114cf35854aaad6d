/*
 * Loads Baidu native feed ads and turns them into self-rendered ad objects for the host ad
 * framework. loadAd sizes the request from screen density, optionally sets a bidding floor,
 * reports the request and hands a BaiduFeedListener to the SDK. When the SDK answers, the listener
 * either fails the fetch or posts a FeedRenderTask to the main thread. That task sorts the ads by
 * ECPM when bidding is on, wraps each in a BaiduNativeAd with an optional shake view and price,
 * and passes the list to the stored load callback. The static helpers let the inner classes reach
 * the fetcher's protected state.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import ad.csj.BaiduNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduSelfRenderFetcher extends SelfRenderAdFetcher {
    public final static String  appId = "YOUR_APP_ID";
    public final        String  logTag = "ssp_BaiduSelfRenderFetcher";

    /**
     * 构造器
     *
     * @param posSlotId 广告位Id
     * @param slot      广告位
     */
    public BaiduSelfRenderFetcher(String posSlotId, PlacementCfg slot) {
        super(posSlotId, slot);
    }


    @Override
    public void loadAd(Activity activity, ViewGroup adContainer) {
        // Any exception thrown while building the request or the manager fails the fetch with code
        // 202; errors after loadFeedAd returns arrive through the listener instead.
        try {

            // Sizes are in dp and scaled to pixels. For example, at density 3.0 the request asks
            // for 1920 x 1080 and the logo size below becomes 120.
            float maxSize = 640;
            float minSize = 360;
            float screenDensity = getDensity(activity);
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .setWidth((int) (screenDensity * maxSize))
                    .setHeight((int) (screenDensity * minSize)).build();

            // This pixel size is passed to the listener and later used as both width and height of
            // each ad's shake view.
            int logoHeight = (int) (40 * screenDensity);
            BaiduNativeManager baiduNativeManager = new BaiduNativeManager(activity, getSourceId());
            // The bidding floor is read from the placement's layout field and applied only when it
            // parses to a positive number; otherwise only a debug line is logged and no floor is
            // set.
            if (isRenderEnabled()) {

                int biddingFloor = CommonUtils.parseIntSafe(adRequest.layout);
                if (biddingFloor > 0) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I("ssp_BaiduSelfRenderFetcher-baidu设置bidding底价", "biddingFloor: " + biddingFloor);
                    }
                    baiduNativeManager.setBidFloor(biddingFloor);
                } else {
                    if (AppEnv.isDebuggable()) {
                        LOG.I("ssp_BaiduSelfRenderFetcher-baidu设置bidding底价", "biddingFloor: 价格不对");
                    }
                }
            }

            // The request is reported before loadFeedAd, so it is counted even if the SDK then
            // fails.
            reportRequest();

            baiduNativeManager.loadFeedAd(requestParameters, new BaiduFeedListener(this, adContainer, logoHeight));
        } catch (Exception e) {
            fail(202, "资源错误");
        }
    }

    /**
     * Debug-only log for an empty or invalid SDK result, showing the current thread against the
     * main thread and the request token.
     */
    private void logAdNull() {
        if (AppEnv.isDebuggable()) LOG.I(logTag + "_NativeUnifiedAD: FeedAdLoaded", "百度原生渲染失败日志\n" +
                "========================================================" + "\ncurThread " + Thread.currentThread().getId() + "\n mainThread " + Looper.getMainLooper().getThread().getId() + "\n ad is null! " + " requestToken: " + requestToken + "\n" + "========================================================");
    }

    /**
     * Debug-only dump of every returned ad's text, URLs, sizes and ECPM, with an empty ECPM
     * printed as "0"; it runs at the start of each render task.
     */
    private void logFeedAds(List<NativeResponse> nativeResponses) {
        if (AppEnv.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("reqId: ").append(requestToken);
            for (NativeResponse nr : nativeResponses) {
                sb.append("\nDesc: ").append(nr.getDesc()).append("; \n").append("Title: ").append(nr.getTitle()).append("; \n").append("\niconUrl: ").append(nr.getIconUrl()).append("; \n").append("\nimageUrl: ").append(nr.getImageUrl()).append("; \n").append("\nmainPicWidth: ").append(nr.getMainPicWidth()).append("; \n").append("\nmainPicHeigth: ").append(nr.getMainPicHeight()).append("; \n").append("\nadLogoUrl: ").append(nr.getAdLogoUrl()).append("; \n").append("\ncontainerWidth: ").append(nr.getContainerWidth()).append("; \n").append("\ncontainerHeight: ").append(nr.getContainerHeight()).append("; \n").append("\nprice: 单位/分").append(TextUtils.isEmpty(nr.getECPMLevel()) ? "0" : nr.getECPMLevel()).append("; \n").append(" \n ===========next \n");

                AdLog.logVerbose("ssp_sdk_report 百度原生渲染返回价格 ： " + (TextUtils.isEmpty(nr.getECPMLevel()) ? "0" : nr.getECPMLevel()));
            }

            LOG.I(logTag + "_onFeedAdLoad", "百度原生渲染成功日志\n" +
                    "========================================================" + "\n" + "data :" + "\n" + sb.toString() + "\n isDestroy " + this.destroyed + "\ncurThread " + Thread.currentThread().getId() + "\n mainThread " + Looper.getMainLooper().getThread().getId() + "\n ad is null! " + " requestToken: " + requestToken + "\n" + "========================================================");
        }
    }

    /**
     * Reads the display density of the activity's default display, which loadAd uses to scale
     * sizes from dp to pixels.
     */
    private float getDensity(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics(); //屏幕分辨率容器
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    /**
     * onNativeFail and onNoAd forward the SDK code and message to fail. onNativeLoad checks the result and either fails with
     * 205 or posts rendering to the main thread.
     */
    class BaiduFeedListener implements BaiduNativeManager.FeedAdListener {

        private final BaiduSelfRenderFetcher fetcher;
        private final ViewGroup              container;
        /**
         * Holds the scaled logo size from loadAd, not a container size.
         */
        private final int                    viewSize;

        BaiduFeedListener(final BaiduSelfRenderFetcher fetcher, final ViewGroup container, final int viewSize) {
            this.fetcher = fetcher;
            this.container = container;
            this.viewSize = viewSize;
        }


        @Override
        public void onLpClosed() {
        }

        @Override
        public void onNativeFail(int i, String s) {
            // SDK failure codes and messages are passed straight to fail, as are those from
            // onNoAd.
            notifyErrorFromListener(fetcher, i, s);
        }

        @Override
        public void onNativeLoad(final List<NativeResponse> ads) {
            if (AppEnv.isDebuggable())
                LOG.D("========百度请求回来广告数量：", ads != null ? "" + ads.size() : "null");

            // Validity depends only on the first ad having a non-empty image URL. Success duration
            // is reported here, before rendering is posted to the main thread.
            if (hasValidAds(fetcher, ads)) {
                beginRender(fetcher);
                postRunnable(fetcher, new FeedRenderTask(this, ads));
            } else {
                reportAdNull(fetcher);
                notifyRenderError(fetcher, 205, "原生模板广告渲染失败");
            }
        }

        @Override
        public void onNoAd(int i, String s) {
            notifyErrorOnFail(fetcher, i, s);
        }

        @Override
        public void onVideoDownloadFailed() {

        }

        @Override
        public void onVideoDownloadSuccess() {

        }
    }

    /**
     * The static methods below are thin forwarders to the fetcher's private or inherited members,
     * so the inner classes can reach them.
     */
    public static void reportAdNull(final BaiduSelfRenderFetcher fetcher) {
        fetcher.logAdNull();
    }

    public static void logFeedAdsFor(final BaiduSelfRenderFetcher fetcher, final List<NativeResponse> ads) {
        fetcher.logFeedAds(ads);
    }

    /**
     * getListener, getListenerOrNull and getListenerSafe all return the same loadCallback field.
     */
    public static Object getListener(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.loadCallback;
    }

    public static Object getListenerOrNull(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.loadCallback;
    }

    public static void notifyError(final BaiduSelfRenderFetcher fetcher, final int code, final String msg) {
        fetcher.fail(code, msg);
    }


    public static void postRunnable(BaiduSelfRenderFetcher fetcher, final Runnable runnable) {
        fetcher.runOnMain(runnable);
    }

    public static void notifyErrorFromListener(final BaiduSelfRenderFetcher fetcher, final int code, final String msg) {
        fetcher.fail(code, msg);
    }

    public static void notifyErrorOnFail(final BaiduSelfRenderFetcher fetcher, final int code, final String msg) {
        fetcher.fail(code, msg);
    }


    public static void notifyRenderError(final BaiduSelfRenderFetcher fetcher, final int code, final String msg) {
        fetcher.fail(code, msg);
    }

    public static void beginRender(final BaiduSelfRenderFetcher fetcher) {
        fetcher.reportSuccessDuration();
    }

    public static Object getListenerSafe(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.loadCallback;
    }

    public static boolean isDestroyed(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.destroyed;
    }

    public static PlacementCfg getSlot(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.adRequest;
    }

    public static PlacementCfg getSlotRef(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.adRequest;
    }

    public static double getBidPrice(final BaiduSelfRenderFetcher fetcher) {
        return fetcher.adPrice;
    }

    public static boolean hasValidAds(final BaiduSelfRenderFetcher fetcher, final List<NativeResponse> ads) {
        return fetcher.hasImageUrl(ads);
    }

    /**
     * Passed to renderShakeView for each ad; its dismiss callback does nothing.
     */
    class ShakeViewListener implements NativeResponse.AdShakeViewListener {

        private final FeedRenderTask task;

        ShakeViewListener(final FeedRenderTask task) {
            this.task = task;
        }

        @Override
        public void onDismiss() {
        }
    }

    // Orders ads by ECPM, highest first
    class EcpmComparator implements Comparator<NativeResponse> {
        private final FeedRenderTask task;

        EcpmComparator(final FeedRenderTask task) {
            this.task = task;
        }

        @Override
        public int compare(NativeResponse obj1, NativeResponse obj2) {

            if (obj1 != null && !TextUtils.isEmpty(obj1.getECPMLevel()) && obj2 != null && !TextUtils.isEmpty(obj2.getECPMLevel())) {
                // A pair where either side is null or has no ECPM compares as equal.
                return Double.compare(Double.parseDouble(obj2.getECPMLevel()), Double.parseDouble(obj1.getECPMLevel()));
            }
            return 0;
        }
    }

    /**
     * Runs on the main thread through runOnMain and builds the ad list from the SDK result.
     */
    class FeedRenderTask implements Runnable {

        private final BaiduFeedListener feedListener;
        private final List<NativeResponse> ads;

        FeedRenderTask(final BaiduFeedListener feedListener, final List<NativeResponse> ads) {
            this.feedListener = feedListener;
            this.ads = ads;
        }

        @Override
        public void run() {
            logFeedAdsFor(feedListener.fetcher, ads);

            // A missing container, a missing load callback or a destroyed fetcher fails the fetch
            // with 203 before any ad is wrapped.
            if (feedListener.container == null || getListenerSafe(feedListener.fetcher) == null || isDestroyed(feedListener.fetcher)) {
                notifyError(feedListener.fetcher, 203, "资源缺失");
                return;
            }

            // The sort is in place on the SDK's list. For example, ECPMs "300" and "500" end up as
            // "500", "300", so index 0 holds the highest bid.
            if (feedListener.fetcher.isRenderEnabled()) {
                Collections.sort(this.ads, new EcpmComparator(this));
            }

            List<BaseAd> nativeAdDataList = new ArrayList<>(ads.size());
            for (int i = 0; i < this.ads.size(); i++) {

                final NativeResponse rawAd = this.ads.get(i);

                // The shake view is square, sized by viewSize. A null result means the ad does not
                // support shake, and the ad is still wrapped, with a null view.
                View shakeView = rawAd.renderShakeView(feedListener.viewSize, feedListener.viewSize, new ShakeViewListener(this));
                if (shakeView != null) {
                    LOG.D("PosInsertPage", "百度自渲染 支持摇一摇 : " + i + " , " + feedListener.fetcher.getPosId() + " , " + feedListener.fetcher.getChannelCode() + " , " + feedListener.fetcher.getSourceId());
                } else {
                    LOG.D("PosInsertPage", "百度自渲染 不支持摇一摇 : " + i + " , " + feedListener.fetcher.getPosId() + " , " + feedListener.fetcher.getChannelCode() + " , " + feedListener.fetcher.getSourceId());
                }

                BaseAd baiduNativeAd = new BaiduNativeAd(rawAd);
                baiduNativeAd.setAdView(shakeView);
                PlacementCfg cacheSlot = getSlot(feedListener.fetcher);
                // The app pop flag is on only when the placement exists and its weight is 1.
                baiduNativeAd.setShowAppPop(cacheSlot != null && getSlotRef(feedListener.fetcher).weight == 1);

                // The fetcher bids with the first (highest, after the sort) ad's ECPM, while each
                // ad keeps its own price.
                if (feedListener.fetcher.isRenderEnabled() && !TextUtils.isEmpty(rawAd.getECPMLevel())) {
                    baiduNativeAd.setPrice(Double.parseDouble(rawAd.getECPMLevel()));
                    if (i == 0) feedListener.fetcher.setBidPrice(Double.parseDouble(rawAd.getECPMLevel()));
                } else {
                    feedListener.fetcher.setBidPrice(getBidPrice(feedListener.fetcher));
                }

                nativeAdDataList.add(baiduNativeAd);
            }

            // The callback receives the whole list once, after every ad has been wrapped.
            if (getListener(feedListener.fetcher) != null)
                ((AdFetchCallback) getListenerOrNull(feedListener.fetcher)).onAdFetched(nativeAdDataList);
        }
    }


    @Override
    public void failAndTryLoadNext(int code, String msg, boolean ifTraverseAll) {
        super.failAndTryLoadNext(code, msg, ifTraverseAll);
    }

    @Override
    public boolean isTemplateRender() {
        // Reports native self-render rather than template render to the framework.
        return false;
    }

    /**
     * Checks only the first element; a null or empty list gives false.
     */
    private boolean hasImageUrl(List<NativeResponse> ads) {

        if (ads != null && !ads.isEmpty()) {
            final NativeResponse ad = ads.get(0);
            return ad != null && !TextUtils.isEmpty(ad.getImageUrl());
        }

        return false;
    }


    private boolean hasValidEcpm(List<NativeResponse> feeds) {

        return feeds != null && feeds.get(0) != null && !TextUtils.isEmpty(feeds.get(0).getECPMLevel())
                && !"0".equals(feeds.get(0).getECPMLevel());
    }

    private String getToken() {

        return "YOUR_APP_SID";
    }


}
