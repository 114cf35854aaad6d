/*
 * Wraps a native ad object from the ad SDK as a BaseAd, answering title, description, image and
 * layout queries from the wrapped ad and rendering its action button. bindContainer registers the
 * self-render container's views with the SDK through a BannerInteractionListener. Its click and
 * show callbacks report to the owner and forward to the app listener only while ViewValueCache
 * still maps the container to that same app listener. Creative clicks are re-posted to the main
 * thread and checked again there. For download ads, bindView attaches a download listener that
 * rewrites the button text as the download changes state, again only while the cache still points
 * at that listener.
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
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import broadcast.MainThreadRunner;
import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class CsjBannerAd2 extends BaseAd {

    /**
     * The wrapped ad, passed in by the constructor and read by the getters below; some of them
     * check it for null and return a default.
     */
    public TTNativeAd bannerAd;


    public CsjBannerAd2(@NonNull TTNativeAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public String getAdFrom() {
        return "csj";
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    public boolean isInteractive() {
        // Any positive interaction type counts as interactive; zero or a negative value does not.
        return bannerAd.getInteractionType() > 0 ? true : false;
    }

    @Override
    public String getAdTitle() {
        String title = "";
        if (bannerAd != null) {
            title = bannerAd.getTitle();
        }
        return title;
    }

    @Override
    public String getAdDescription() {
        String description = "";
        if (bannerAd != null) {
            description = bannerAd.getDescription();
        }
        return description;
    }

    @Override
    public int getAdStyleType() {
        return bannerAd.getImageMode();
    }

    @Override
    public boolean isDownloadApp() {

        // Type 4 is the type that bindView treats as an app download; a null ad gives false rather
        // than throwing.
        return bannerAd != null ? bannerAd.getInteractionType() == 4 : false;

    }


    @Override
    public String getImageUrl() {
        // Gives the URL of the image at index 0, or an empty string when the ad or its image list
        // is null or the list is empty; for example, a list of three images yields only the first
        // one's URL.
        return bannerAd != null && bannerAd.getImageList() != null && bannerAd.getImageList().size() > 0 ? bannerAd.getImageList().get(0).getImageUrl() : "";
    }

    @Override
    public void bindContainer(Activity activity, SelfRenderContainer adSelfRenderContainer, List<View> clickableViews, List<View> creativeViews, AdInteractionListener listener) {
        // Each call builds a fresh BannerInteractionListener around the app listener, so callbacks
        // from an older registration stop counting once the cache maps the container to a
        // different listener.
        bannerAd.registerViewForInteraction(adSelfRenderContainer, clickableViews, creativeViews, new BannerInteractionListener(this, listener, adSelfRenderContainer));
    }

    /**
     * Bridges SDK interaction callbacks to the owner's click and exposure reporting and to the
     * app's AdInteractionListener, dropping any callback that arrives after the container has been
     * rebound.
     */
    private static class BannerInteractionListener implements TTNativeAd.AdInteractionListener {

        /**
         * listener and callback are given the same reference by the constructor; clicks forward
         * through callback, while shows and creative clicks forward through listener.
         */
        private final AdInteractionListener listener;
        private final CsjBannerAd2 owner;
        private final AdInteractionListener callback;
        private final SelfRenderContainer container;


        /**
         * Static entry point that BannerClickRunnable uses to repeat the currency check when the
         * posted click finally runs.
         */
        private static boolean checkValid(BannerInteractionListener listener) {
            return listener.isCurrentAd();
        }

        // Callbacks only count while this listener is still the one bound to the container
        private boolean isCurrentAd() {
            // The comparison is by identity, so an equal but distinct listener object does not
            // match, and a null callback matches only when the cache also returns null.
            return ViewValueCache.getInstance().getStyle(container) == callback;
        }

        public BannerInteractionListener(CsjBannerAd2 owner, AdInteractionListener listener, SelfRenderContainer adSelfRenderContainer) {
            this.owner = owner;
            this.listener = listener;
            this.container = adSelfRenderContainer;
            this.callback = listener;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            // The owner reports the click first; the report still happens when the app callback is
            // null.
            if(isCurrentAd()) {

                owner.reportClick();
                if (callback != null) {
                    callback.onAdClicked(view, owner);
                }
            }
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            // The currency check is deferred into the runnable, so it is made on the main thread
            // when the click is handled rather than when the SDK called back.
            MainThreadRunner.mainHandler.post(new BannerClickRunnable(this,view));

        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            // There is no once-only flag on this path, so each show callback that passes the check
            // reports an exposure and notifies the listener.
            if (isCurrentAd()) {
                owner.reportExpose();
                if (listener != null) {
                    listener.onAdShow(owner);
                }

            }
        }

    }

    /**
     * Carries a creative click onto the main thread, holding the listener and the clicked view
     * until it runs.
     */
    private static class BannerClickRunnable implements Runnable {
        private final BannerInteractionListener interaction;
        private final View view;

        public BannerClickRunnable(BannerInteractionListener interaction, View view) {
            this.interaction = interaction;
            this.view = view;
        }

        @Override
        public void run() {
            // Reports the click and forwards onAdCreativeClick with the owner as the ad, but only
            // if the container still maps to the same listener when the runnable runs.
            if(BannerInteractionListener.checkValid(interaction)) {
                interaction.owner.reportClick();
                if (interaction.listener != null) {
                    interaction.listener.onAdCreativeClick(view, interaction.owner);
                }
            }
        }
    }


    @Override
    public String getLayoutType() {
        // Image modes 15 and 16 give layout "1"; modes 5, 2 and 3 give "2"; any other mode, such
        // as 4, falls back to BaseAd's value.
        if (bannerAd.getImageMode() == 15 || bannerAd.getImageMode() == 16) {
            return "1";
        } else if (bannerAd.getImageMode() == 5 || bannerAd.getImageMode() == 2 || bannerAd.getImageMode() == 3) {
            return "2";
        } else {
            return super.getLayoutType();
        }
    }


    @Override
    public String getImageType() {
        // Mirror of getLayoutType: modes 5, 3 and 2 give image type "1", modes 15 and 16 give "2",
        // and other modes defer to BaseAd.
        if (bannerAd.getImageMode() == 5 || bannerAd.getImageMode() == 3 || bannerAd.getImageMode() == 2) {
            return "1";
        } else if (bannerAd.getImageMode() == 15 || bannerAd.getImageMode() == 16) {
            return "2";
        } else {
            return super.getImageType();
        }
    }

    @Override
    public List<String> getImageUrls() {
        // Returns null, not an empty list, when there are no images; otherwise one URL per image
        // in the SDK's order, so two images yield a two-element list.
        List<TTImage> list = bannerAd.getImageList();
        List<String> imageUrls = new ArrayList<>();
        if (bannerAd != null && bannerAd.getImageList() != null && bannerAd.getImageList().size() > 0) {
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
        // The log is written only in debuggable builds and has no effect on the returned code.
        if (ad.util.AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------\n\t当前广告的广告类型 :  5 = 横图视频广告\n\t                  15 = 竖图视频广告\n\t                  2 = 横图小图广告\n\t                  3 = 横图大图广告\n\t                  4 = 聚合图片广告\n\t" + bannerAd.getImageMode());
        }
        // Modes that no branch below matches, such as 15 or 16, keep the default 0; for example,
        // mode 3 yields 100 and mode 5 yields 102.
        int styleCode = 0;
        if (bannerAd.getImageMode() == 5) { //横图视频广告
            styleCode = 102;

        } else if (bannerAd.getImageMode() == 2 || bannerAd.getImageMode() == 3) {  //横图小图广告,横图大图广告
            styleCode = 100;

        } else if (bannerAd.getImageMode() == 4) {  //聚合图片广告
            styleCode = 101;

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
        // The view comes straight from the SDK's getAdView; the activity argument is not used.
        return bannerAd.getAdView();
    }


    @Override
    public void bindView(final Activity activity, @NonNull final SelfRenderContainer container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener listener, AdLoadListener loadListener) {
        // The base binding runs first; everything after it only adjusts the action button and is
        // skipped when the container has none.
        super.bindView(activity, container, clickViews, creativeViews, listener, loadListener);
        TextView tvInteraction = container.getActionButton();
        if (tvInteraction != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "\n========穿山甲Banner广告按钮文案=========\n" + "广告标题" + bannerAd.getTitle() + "\n按钮文案 （下载:4 , 拨打: 5 , 查看详情: 3 2）: " + bannerAd.getInteractionType());
            }
            // Types 2 and 3 share one label, type 4 also wires download tracking, type 5 has its
            // own label, and any other type hides the button with GONE so it takes no layout
            // space.
            switch (bannerAd.getInteractionType()) {
                case 2:
                case 3:
                    tvInteraction.setVisibility(View.VISIBLE);
                    tvInteraction.setText("查看详情");
                    break;
                case 4:
                    // 设置 启动下载的activity
                    bannerAd.setActivityForDownloadApp(activity);
                    tvInteraction.setVisibility(View.VISIBLE);
                    tvInteraction.setText("开始下载");
                    // The container is the cache key for the download listener, so only the newest
                    // download listener bound to this container updates the button.
                    bindDownloadListener(tvInteraction, container, bannerAd);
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

    }

    /**
     * Builds one download listener per call; each of its callbacks returns early unless
     * ViewValueCache.getValue(view) is still this instance, and otherwise sets the button text for
     * that download state.
     */
    private void bindDownloadListener(final TextView tvInteraction, final View view, TTNativeAd ad) {
        TTAppDownloadListener listener = new TTAppDownloadListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                tvInteraction.setText("下载中");
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "CSJBannerAd  更新按钮状态下载中");
                }
            }

            // The view may have been rebound to another listener since this one was registered
            private boolean isCurrentAd() {
                // Identity check: once another listener is put for the same view, this one stops
                // touching the button.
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
                    LOG.D(tag, "CSJBannerAd  更新按钮状态立即安装");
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
                    LOG.D(tag, "CSJBannerAd  更新按钮状态开始下载");
                }
                tvInteraction.setText("开始下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isCurrentAd()) {
                    return;
                }
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "CSJBannerAd  更新按钮状态打开应用");
                }
                tvInteraction.setText("打开应用");
            }

        };

        // Cached before registration, so a state reported at registration passes isCurrentAd.
        ViewValueCache.getInstance().putValue(view, listener);
        ad.setDownloadListener(listener);
    }
}
