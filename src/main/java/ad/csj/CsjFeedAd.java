/*
 * Wraps a feed ad from the ad SDK as a BaseAd. Its getters turn the ad's title, images, icon and
 * image mode into the app's values; bindContainer and bindView wire the SDK's interaction, video
 * and download callbacks; and the win and loss methods pass bidding results back to the SDK.
 * Callbacks first check ViewValueCache: interaction and video callbacks act only while the
 * container maps to the app listener they were built with, and download callbacks only while the
 * container maps to that download listener. Creative clicks are re-posted to the main thread and
 * checked again there. getLiveAdData parses live-room and product details from the media extra
 * info once and caches them.
 */
package ad.csj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import broadcast.MainThreadRunner;
import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class CsjFeedAd extends BaseAd {

    /**
     * The wrapped feed ad, set by the constructor and read by the getters; some getters check it
     * for null and return a default.
     */
    public TTFeedAd feedAd;
    /**
     * Cache for getLiveAdData; stays null until the first call that finds media extra info.
     */
    public LiveAdData liveInfo;

    public CsjFeedAd(@NonNull TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    public String getAdFrom() {
        return "csj";
    }

    @Override
    public boolean isFlowAd() {
        return true;
    }

    @Override
    public String getAdTitle() {
        String title = "";

        if (feedAd != null) {
            title = feedAd.getTitle();
        }
        return title;
    }

    @Override
    public String getAdDescription() {
        String description = "";
        if (feedAd != null) {
            description = feedAd.getDescription();
        }
        return description;
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    public boolean isInteractive() {
        // Any positive interaction type counts as interactive; zero or a negative value does not.
        return feedAd.getInteractionType() > 0 ? true : false;
    }

    @Override
    public int getAdStyleType() {
        return feedAd.getImageMode();
    }

    @Override
    public boolean isDownloadApp() {
        // Type 4 is the type that bindView treats as an app download; a null ad gives false.
        return feedAd != null ? feedAd.getInteractionType() == 4 : false;

    }

    @Override
    public String getImageUrl() {
        // Gives the URL of the image at index 0, or an empty string when the ad or its image list
        // is null or the list is empty.
        return feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0 ? feedAd.getImageList().get(0).getImageUrl() : "";
    }


    @Override
    public void bindContainer(Activity activity, SelfRenderContainer adSelfRenderContainer, List<View> clickableViews, List<View> creativeViews, AdInteractionListener listener) {
        // Registers the inner ad container rather than the self-render wrapper, and passes null
        // through when the wrapper is null. The listener keeps the wrapper itself, because the
        // wrapper is what ViewValueCache is looked up by.
        feedAd.registerViewForInteraction(adSelfRenderContainer == null ? adSelfRenderContainer : adSelfRenderContainer.getAdContainer(), clickableViews, creativeViews, new FeedInteractionListener(this, listener, adSelfRenderContainer));

    }

    /**
     * A new instance is built for each registration; it bridges SDK interaction callbacks to the
     * owner's click and exposure reporting and to the app listener.
     */
    private static class FeedInteractionListener implements TTNativeAd.AdInteractionListener {

        /**
         * listener and currentListener hold the same reference; clicks read currentListener, while
         * shows and creative clicks read listener.
         */
        private final AdInteractionListener listener;
        private final CsjFeedAd owner;
        private final AdInteractionListener currentListener;
        private final SelfRenderContainer container;
        /**
         * Starts false and is read and written only in onAdShow.
         */
        private boolean exposed;

        /**
         * Static entry point that FeedClickRunnable uses to repeat the currency check at run time.
         */
        private static boolean checkValid(FeedInteractionListener listener) {
            return listener.isCurrentAd();
        }

        // Callbacks only count while this listener is still the one bound to the container
        private boolean isCurrentAd() {
            // The comparison is by identity, so a different listener object bound to the same
            // container makes this one inert.
            return ViewValueCache.getInstance().getStyle(container) == currentListener;
        }

        public FeedInteractionListener(CsjFeedAd owner, AdInteractionListener listener, SelfRenderContainer adSelfRenderContainer) {
            this.owner = owner;
            this.listener = listener;
            this.container = adSelfRenderContainer;
            this.currentListener = listener;
        }


        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            if (isCurrentAd()) {
                // The owner reports the click before the app listener is told; the report still
                // happens when currentListener is null.
                owner.reportClick();
                if (currentListener != null) {
                    currentListener.onAdClicked(view, owner);
                }
            }
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            // The currency check happens inside the runnable, on the main thread, when the click
            // is handled rather than when the SDK called back.
            MainThreadRunner.mainHandler.post(new FeedClickRunnable(this, view));

        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            // exposed limits reporting to once per listener instance, even if the SDK repeats the
            // callback. Each bindContainer creates a new instance, so a re-registration
            // reports again.
            if (isCurrentAd() && !exposed) {
                exposed = true;
                owner.reportExpose();
                if (listener != null) {
                    listener.onAdShow(owner);
                }
            }
        }

    }

    /**
     * Holds the listener and clicked view so that a creative click can be checked and forwarded
     * later on the main thread.
     */
    private static class FeedClickRunnable implements Runnable {
        private final FeedInteractionListener interaction;
        private final View view;

        public FeedClickRunnable(FeedInteractionListener interaction, View view) {
            this.interaction = interaction;
            this.view = view;
        }

        @Override
        public void run() {
            // Reports and forwards onAdCreativeClick with the owner as the ad only if the
            // container still maps to the same listener when the runnable runs.
            if (FeedInteractionListener.checkValid(interaction)) {
                interaction.owner.reportClick();
                if (interaction.listener != null) {
                    interaction.listener.onAdCreativeClick(view, interaction.owner);
                }
            }
        }
    }


    @Override
    public String getLayoutType() {
        // Image modes 15 and 16 give layout "1"; modes 5, 2 and 3 give "2"; other modes, for
        // example 166, use BaseAd's value.
        if (feedAd.getImageMode() == 15 || feedAd.getImageMode() == 16) {
            return "1";
        } else if (feedAd.getImageMode() == 5 || feedAd.getImageMode() == 2 || feedAd.getImageMode() == 3) {
            return "2";
        } else {
            return super.getLayoutType();
        }
    }

    @Override
    public String getImageType() {
        // Modes 5, 3 and 2 give image type "1", modes 15 and 16 give "2", and other modes defer to
        // BaseAd.
        if (feedAd.getImageMode() == 5 || feedAd.getImageMode() == 3 || feedAd.getImageMode() == 2) {
            return "1";
        } else if (feedAd.getImageMode() == 15 || feedAd.getImageMode() == 16) {
            return "2";
        } else {
            return super.getImageType();
        }
    }

    @Override
    public String getIconUrl() {
        // Prefers the URL of the SDK icon; when the ad or its icon is null, BaseAd's icon URL is
        // used instead.
        String iconUrl = "";
        TTImage ttImage = null;
        if (feedAd != null) {
            ttImage = feedAd.getIcon();
        }
        if (ttImage != null) {
            iconUrl = ttImage.getImageUrl();
        } else {
            iconUrl = super.getIconUrl();
        }
        return iconUrl;
    }

    @Override
    public List<String> getImageUrls() {
        // Returns null, not an empty list, when there are no images; otherwise one URL per image
        // in the SDK's order.
        List<TTImage> list = feedAd.getImageList();
        List<String> imageUrls = new ArrayList<>();
        if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
            for (TTImage image : list) {
                imageUrls.add(image.getImageUrl());
            }
        } else {
            return null;
        }

        return imageUrls;
    }


    @Override
    public int getImageMode() {
        // Written only in debuggable builds; the log has no effect on the returned code.
        if (ad.util.AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------\n\t当前广告的广告类型 :  5 = 横图视频广告\n\t                  15 = 竖图视频广告\n\t                  2 = 横图小图广告\n\t                  3 = 横图大图广告\n\t                  4 = 聚合图片广告\n\t" +
                    "                  16 = 竖图图片广告\n\t" + feedAd.getImageMode());
        }
        // Two separate if-chains test the mode, but no mode value matches more than one branch
        // across them, so the result is a single mapped code or 0. For example, 16 gives 106, 166
        // gives 112, 4 gives 101, and an unlisted mode such as 1 stays 0.
        int styleCode = 0;
        if (feedAd.getImageMode() == 5) { //横图视频广告
            styleCode = 102;

        } else if (feedAd.getImageMode() == 15) { //竖图视频广告
            styleCode = 103;

        } else if (feedAd.getImageMode() == 16) { //竖图图片广告
            styleCode = 106;
        }

        if (feedAd.getImageMode() == 2 || feedAd.getImageMode() == 3) {  //横图小图广告,横图大图广告
            styleCode = 100;

        } else if (feedAd.getImageMode() == 4) {  //聚合图片广告
            styleCode = 101;

        } else if (feedAd.getImageMode() == 166) {
            styleCode = 112;
        }
        return styleCode;
    }


    @Override
    @DrawableRes
    public int getAdIconRes() {

        return AdResIds.getCsjLogoResId();
    }

    @Override
    public View createAdView(Activity activity) {
        // The view comes from the SDK's getAdView; the activity argument is unused.
        return feedAd.getAdView();
    }


    @Override
    public void bindView(final Activity activity, @NonNull final SelfRenderContainer container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener listener, AdLoadListener loadListener) {
        // The base binding runs first; the button setup below is skipped when the container has no
        // action button.
        super.bindView(activity, container, clickViews, creativeViews, listener, loadListener);
        TextView tvInteraction = container.getActionButton();
        if (tvInteraction != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "\n========穿山甲广告按钮文案=========\n" + "广告标题" + feedAd.getTitle() + "\n按钮文案 （下载:4 , 拨打: 5 , 查看详情: 3 2）: " + feedAd.getInteractionType());
            }
            // Types 2 and 3 share one label, type 4 also wires download tracking, type 5 has its
            // own label, and any other type hides the button with GONE.
            switch (feedAd.getInteractionType()) {
                case 2:
                case 3:
                    tvInteraction.setVisibility(View.VISIBLE);
                    tvInteraction.setText("查看详情");
                    break;
                case 4:
                    // 设置 启动下载的activity
                    feedAd.setActivityForDownloadApp(activity);
                    tvInteraction.setVisibility(View.VISIBLE);
                    tvInteraction.setText("开始下载");
                    // The container is the cache key, so only the newest download listener bound
                    // to it updates the button.
                    bindDownloadListener(tvInteraction, container, feedAd);
                    break;
                case 5:
                    tvInteraction.setVisibility(View.VISIBLE);
                    tvInteraction.setText("立即拨打");
                    break;
                default:
                    tvInteraction.setVisibility(View.GONE);
                    if (AppEnv.isDebuggable()) {
                        LOG.E(tag, "交互类型异常");
                    }

            }
        }

        // Video callbacks are wired only when clicks are enabled. Otherwise this ad never updates
        // setPlaying or setVideoStarted.
        if (clickable) {
            // A new anonymous video listener is installed on each bindView call, capturing the app
            // listener and load listener that were passed to this call.
            feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {

                // Captured so that isCurrentAd compares against the listener of this particular
                // binding.
                public final AdInteractionListener interaction = listener;
                public final AdLoadListener loader = loadListener;

                private boolean isCurrentAd() {
                    // Identity comparison against the binding's app listener, the same rule the
                    // interaction listener uses.
                    return ViewValueCache.getInstance().getStyle(container) == interaction;
                }


                @Override
                public void onVideoError(int i, int i1) {
                    if (isCurrentAd()) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频播放错误：errorCode=" + i + ",extraCode=" + i1);
                        }
                        // A video error clears the playing state but leaves the started flag as it
                        // was.
                        CsjFeedAd.this.setPlaying(false);
                    }
                }


                @Override
                public void onVideoLoad(TTFeedAd ttFeedAd) {
                    // A null ad argument is ignored; otherwise the ad is marked playing and the
                    // load listener, if there is one, receives onVideoLoaded.
                    if (isCurrentAd() && ttFeedAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频加载成功");
                        }
                        CsjFeedAd.this.setPlaying(true);

                        if (loader != null) {
                            loader.onVideoLoaded(CsjFeedAd.this);
                        }
                    }
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                    if (isCurrentAd()) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频播放完成");
                        }
                        // Completion only clears the playing state; no listener is notified.
                        CsjFeedAd.this.setPlaying(false);
                    }
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                    // Start sets both the started and playing flags before the load listener
                    // receives onVideoStart.
                    if (isCurrentAd() && ttFeedAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频开始播放");
                        }
                        CsjFeedAd.this.setVideoStarted(true);
                        CsjFeedAd.this.setPlaying(true);

                        if (loader != null) {
                            loader.onVideoStart(CsjFeedAd.this);
                        }
                    }
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                    // Resuming marks the ad as playing again without notifying any listener.
                    if (isCurrentAd() && ttFeedAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频继续播放");
                        }
                        CsjFeedAd.this.setPlaying(true);

                    }

                }

                @Override
                public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                    // Clears the playing state.
                    if (isCurrentAd() && ttFeedAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频暂停播放");
                        }
                        CsjFeedAd.this.setPlaying(false);
                    }
                }


                @Override
                public void onProgressUpdate(long l, long l1) {
                    isCurrentAd();
                }

            });
        }

    }

    @Override
    public void sendLossNotification(BaseAd other) {

        // The loss price is the other ad's getMinPrice, or null when no other ad is given.
        // The reason "102" is passed unchanged.
        if (feedAd != null) {
            Double ecpm = null;
            if (other != null) {
                ecpm = other.getMinPrice();
            }

            if (AppEnv.isDebuggable()) {
                // price is this ad's inherited field and is used only in the log.
                AdLog.logError("穿山甲 sendLossNotification!!! 失败价格：" + price + ", 第一名价格:" + ecpm + ", 失败原因:" + "102");
            }

            // The SDK receives the winner's price, the fixed reason and null as the third
            // argument; when feedAd is null nothing is sent.
            feedAd.loss(ecpm, "102", null);
        }
    }

    @Override
    public void sendWinNotification(double highestLossPrice) {
        if (feedAd != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("穿山甲 sendWinNotification!!! 胜出价格：" + price + ", 排名第二的价格为:" + highestLossPrice);
            }

            // The second-highest price is passed through unchanged; when feedAd is null nothing is
            // sent.
            feedAd.win(highestLossPrice);
        }
    }

    @Override
    public void onAdAttached(BaseAd adapter) {
        super.onAdAttached(adapter);
    }

    /**
     * Builds one download listener per call; each callback returns early unless
     * ViewValueCache.getValue(view) is still this instance, and otherwise sets the button text for
     * that state.
     */
    private void bindDownloadListener(final TextView tvInteraction, final View view, TTFeedAd ad) {
        TTAppDownloadListener listener = new TTAppDownloadListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                tvInteraction.setText("下载中");
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "CSJSelfRenderAd  更新按钮状态下载中");
                }
            }

            // The view may have been rebound to another listener since this one was registered
            private boolean isCurrentAd() {
                // Identity check: once another listener is put for the same view, this one stops
                // changing the button.
                Object value = ViewValueCache.getInstance().getValue(view);
                return value == this;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                tvInteraction.setText("重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "CSJSelfRenderAd  更新按钮状态立即安装");
                }
                tvInteraction.setText("立即安装");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                tvInteraction.setText("继续下载");
            }

            @Override
            public void onIdle() {
                if (!isCurrentAd()) {
                    return;
                }
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "CSJSelfRenderAd  更新按钮状态开始下载");
                }
                // Idle puts back the same label that bindView set for download ads.
                tvInteraction.setText("开始下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "CSJSelfRenderAd  更新按钮状态打开应用");
                }
                tvInteraction.setText("打开应用");
            }

        };

        // The listener is cached before it is registered with the ad, so a state reported at
        // registration passes isCurrentAd.
        ViewValueCache.getInstance().putValue(view, listener);
        ad.setDownloadListener(listener);
    }


    @Override
    public LiveAdData getLiveAdData() {
        // This check comes before the cache check, so null media extra info returns null even if
        // liveInfo was filled by an earlier call.
        if (feedAd.getMediaExtraInfo() == null) {
            return null;
        }
        if (liveInfo == null) {
            try {
                // liveInfo is assigned before parsing, so if a later step throws, the partly
                // filled object is kept and returned, and later calls do not parse again.
                liveInfo = new LiveAdData();
                // A null result skips the block; a value that is not a JSONObject throws
                // ClassCastException at the cast, which the catch below absorbs.
                JSONObject liveRoom = (JSONObject) feedAd.getMediaExtraInfo().get("live_room");
                if (liveRoom != null) {
                    // An absent or mistyped field is read as a default value, so parsing goes on
                    // to the later fields, including the product name.
                    liveInfo.authorNickname = liveRoom.optString("author_nickname", null);
                    liveInfo.avatarUrl = liveRoom.optString("avatar_url", null);
                    liveInfo.watchCount = liveRoom.optInt("watch_count");
                }
                // Product parsing is independent of the live room block, so the product name is
                // still read when live_room is null.
                JSONObject product = (JSONObject) feedAd.getMediaExtraInfo().get("product");
                if (product != null) {
                    liveInfo.productName = product.optString("name", null);
                }
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "MediaExtraInfo = " + feedAd.getMediaExtraInfo());
                    LOG.I(tag, "LiveAdData = " + liveInfo);
                }
            } catch (Exception e) {
                // The exception is printed and swallowed, and the method still returns whatever
                // liveInfo holds.
                e.printStackTrace();
            }
        }
        return liveInfo;
    }
}
