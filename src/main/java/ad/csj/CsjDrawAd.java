/*
 * Wraps a draw feed ad as a BaseAd, reading title, description, images, layout and mode from the
 * wrapped TTDrawFeedAd. bindContainer registers the container's views with a CsjDrawInteraction.
 * bindView sets the action button from the interaction type and attaches a download listener for
 * download ads. Because isVideoAd always returns true, bindView also always attaches a video
 * listener. That listener keeps the base class's playing and started flags in step and passes load
 * and start events to the AdLoadListener. Each listener checks ViewValueCache on every callback,
 * so a container rebound to another ad ignores the old ad's events.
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
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class CsjDrawAd extends BaseAd {
    public TTDrawFeedAd drawAd;
    public CsjDrawAd(@NonNull TTDrawFeedAd ttDrawFeedAd) {
        drawAd = ttDrawFeedAd;
    }

    @Override
    public void bindContainer(Activity activity, SelfRenderContainer container, List<View> images, List<View> list, AdInteractionListener adInteractionListener) {
        // The listener is tied to the container and stops forwarding events once ViewValueCache
        // holds another listener for it. A null container passes null instead of calling getAdContainer().
        drawAd.registerViewForInteraction(container == null ? null : container.getAdContainer(), images, list,
                new CsjDrawInteraction(this, adInteractionListener, container));
    }

    @Override
    public String getAdDescription() {
        if (drawAd != null) {
            return drawAd.getDescription();
        }
        return "";
    }

    @Override
    public String getAdTitle() {
        if (drawAd != null) {
            return drawAd.getTitle();
        }
        return "";
    }

    @Override
    public View createAdView(Activity activity) {
        return drawAd.getAdView();
    }

    @Override
    public String getLayoutType() {
        // Same grouping as CsjBannerAd: modes 5, 2 and 3 give "2", modes 15 and 16 give "1", and
        // other modes use the base class.
        if (drawAd.getImageMode() == 5
                || drawAd.getImageMode() == 2
                || drawAd.getImageMode() == 3) {
            return "2";
        }  else if (drawAd.getImageMode() == 15
                || drawAd.getImageMode() == 16) {
            return "1";
        }
        return super.getLayoutType();
    }

    @Override
    public boolean isVideoAd() {
        // Always true, so bindView attaches the video listener whatever the image mode is.
        return true;
    }

    @Override
    public boolean isDownloadApp() {
        // Interaction type 4 is the download type, the case where bindView attaches the download
        // listener.
        return drawAd != null ? drawAd.getInteractionType() == 4 : false;
    }

    @Override
    public String getImageType() {
        // The groups match getLayoutType with the result strings swapped, so mode 15 gives image
        // type "2" and layout "1".
        if (drawAd.getImageMode() == 5
                || drawAd.getImageMode() == 3
                || drawAd.getImageMode() == 2) {
            return "1";
        } else if (drawAd.getImageMode() == 15
                || drawAd.getImageMode() == 16) {
            return "2";
        }
        return super.getImageType();
    }

    /**
     * Builds a listener that rewrites the button text for each download state. Every callback
     * first checks that ViewValueCache still maps adView to this listener, so an older ad's
     * download events cannot change a reused container's button.
     */
    private void bindDownloadListener(TextView downloadBtn, View adView, TTFeedAd ttNativeAd) {
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                if (!isActive()) {
                    return;
                }
                downloadBtn.setText("下载中");
                if (AppEnv.isDebuggable()) LOG.D(tag, "CSJDraw下载中");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                               String appName) {
                if (!isActive()) {
                    return;
                }
                downloadBtn.setText("重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isActive()) {
                    return;
                }
                if (AppEnv.isDebuggable()) LOG.D(tag, "CSJDraw立即安装");
                downloadBtn.setText("立即安装");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                               String appName) {
                if (!isActive()) {
                    return;
                }
                downloadBtn.setText("继续下载");
            }

            @Override
            public void onIdle() {
                if (!isActive()) {
                    return;
                }
                if (AppEnv.isDebuggable()) LOG.D(tag, "CSJDraw开始下载");
                downloadBtn.setText("开始下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isActive()) {//防止复用
                    return;
                }
                if (AppEnv.isDebuggable()) LOG.D(tag, "CSJDraw打开应用");
                downloadBtn.setText("打开应用");
            }

            private boolean isActive() {
                // This is an identity comparison, so only the listener stored last for this view
                // passes.
                return ViewValueCache.getInstance().getValue(adView) == this;
            }
        };

        // The cache entry makes this listener the live one. It is made before the listener is
        // registered, so a state reported at registration passes isActive.
        ViewValueCache.getInstance().putValue(adView, downloadListener);
        ttNativeAd.setDownloadListener(downloadListener); // 注册下载监听器
    }


    @Override
    public void bindView(Activity activity, @NonNull SelfRenderContainer selfRenderContainer, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener adInteractionListener, AdLoadListener adLoadListener) {
        // The base binding runs first. isVideoAd() is read below, after it.
        super.bindView(activity, selfRenderContainer, clickViews, creativeViews, adInteractionListener, adLoadListener);

        // If there is no action button, no download listener is attached, but the video listener
        // below is still set up.
        TextView textView = selfRenderContainer.getActionButton();
        if (textView != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "\n" +
                        "========穿山甲Draw广告按钮文案=========\n" +
                        "广告标题" + drawAd.getTitle() + "\n" +
                        "按钮文案 （下载:4 , 拨打: 5 , 查看详情: 3 2）: " + drawAd.getInteractionType());
            }

            // Types 5, 2 or 3, and 4 follow the debug log labels: call, view details and download.
            // Other types hide the button.
            switch (drawAd.getInteractionType()) {
                case 5:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("立即拨打");
                    break;
                case 2:
                case 3:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("查看详情");
                    break;
                case 4:
                    drawAd.setActivityForDownloadApp(activity);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("开始下载");
                    // The container is the key under which the live download listener is kept.
                    bindDownloadListener(textView, selfRenderContainer, drawAd);
                    break;
                default:
                    textView.setVisibility(View.GONE);
                    if (AppEnv.isDebuggable()) LOG.E(tag, "交互类型异常");
                    break;
            }
        }

        if (isVideoAd()) {
            drawAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                // Captured at bind time. isActive compares the container's style entry against
                // this exact object, so a later bindView on the same container with another
                // listener silences this one.
                public final AdInteractionListener callback = adInteractionListener;
                public final AdLoadListener loadCallback = adLoadListener;

                private boolean isActive() {
                    return ViewValueCache.getInstance().getStyle(selfRenderContainer) == callback;
                }

                @Override
                public void onProgressUpdate(long currentPlayTime, long totalPlayTime) {
                    if (!isActive()) return;
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {
                    if (!isActive()) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) {
                        LOG.D("ad", "视频播放完成");
                    }
                    // Playback completion clears the playing flag. An error in onVideoError clears it too.
                    setPlaying(false);
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {
                    if (!isActive()) {
                        return;
                    }
                    // A null ad is ignored here and in onVideoAdPaused, onVideoAdStartPlay and onVideoLoad, but not in onVideoAdComplete.
                    if (ad == null) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) LOG.D("ad", "视频继续播放");
                    setPlaying(true);
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {
                    if (!isActive()) {
                        return;
                    }
                    if (ad == null) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) {
                        LOG.D("ad", "视频暂停播放");
                    }
                    setPlaying(false);
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {
                    if (!isActive()) {
                        return;
                    }
                    if (ad == null) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) {
                        LOG.D("ad", "视频开始播放");
                    }
                    // The started and playing flags are both set before loadCallback's
                    // onVideoStart runs.
                    setVideoStarted(true);
                    setPlaying(true);
                    if (loadCallback != null) {
                        loadCallback.onVideoStart(CsjDrawAd.this);
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (!isActive()) {
                        return;
                    }
                    if (AppEnv.isDebuggable())
                        LOG.D("ad", "视频播放错误：errorCode=" + errorCode + ",extraCode=" + extraCode);
                    setPlaying(false);
                }

                @Override
                public void onVideoLoad(TTFeedAd ad) {
                    if (!isActive()) {
                        return;
                    }
                    if (ad == null) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) LOG.D("ad", "视频加载成功");
                    // A successful load already marks the video as playing before onVideoLoaded is
                    // called. The later start event sets playing again and also sets started.
                    setPlaying(true);
                    if (loadCallback != null) {
                        loadCallback.onVideoLoaded(CsjDrawAd.this);
                    }
                }

            });
        }

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean isInteractive() {
        // Any positive interaction type counts as interactive.
        return drawAd.getInteractionType() > 0;
    }

    @Override
    public int getImageMode() {
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------\n" +
                    "\t当前广告的广告类型 :  5 = 横图视频广告\n" +
                    "\t                  15 = 竖图视频广告\n" +
                    "\t                  2 = 横图小图广告\n" +
                    "\t                  3 = 横图大图广告\n" +
                    "\t                  4 = 聚合图片广告\n" +
                    "\t" + drawAd.getImageMode());

        }

        // Maps image modes to renderer codes. Unlike CsjBannerAd, mode 15 has its own code here: 5
        // gives 102, 15 gives 103, 2 or 3 gives 100, 4 gives 101, and anything else, 16 included,
        // gives 0. For example, a mode-15 ad returns 103.
        int mode = 0;
        if (drawAd.getImageMode() == 5) { //视频广告
            mode = 102;
        } else if (drawAd.getImageMode() == 15) { //竖图视频广告
            mode = 103;
        } else if (drawAd.getImageMode() == 2 || drawAd.getImageMode() == 3) {
            mode = 100;
        } else if (drawAd.getImageMode() == 4) {
            mode = 101;
        }
        return mode;
    }

    @Override
    public int getBlockFlags() {
        // Returns the raw image mode, not the mapped code from getImageMode.
        return drawAd.getImageMode();
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    public String getAdFrom() {
        return "csj";
    }

    @Override
    public String getImageUrl() {
        // Only the first image's URL is used. A missing ad or no images gives an empty string.
        return drawAd != null && drawAd.getImageList() != null && drawAd.getImageList().size() > 0 ? drawAd.getImageList().get(0).getImageUrl() : "";
    }

    @Override
    public List<String> getImageUrls() {
        List<TTImage> images = drawAd != null ? drawAd.getImageList() : null;
        List<String> imageIDs = new ArrayList<String>();
        // A missing ad, a null list or an empty list gives null. Otherwise there is one URL per
        // image, in list order.
        if (drawAd != null && drawAd.getImageList() != null && drawAd.getImageList().size() > 0) {
            for (TTImage image : images) {
                imageIDs.add(image.getImageUrl());
            }
        } else {
            return null;
        }
        return imageIDs;
    }

    @Override
    @DrawableRes
    public int getAdIconRes() {
        return AdResIds.getCsjLogoResId();
    }
}
