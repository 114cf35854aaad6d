/*
 * Adapts one loaded native ad from the ad SDK to BaseAd. Title, description, images, icon and app
 * details are read straight from that ad data, and bidding results are sent back to it as win or
 * loss notifications. bindView labels the action button, merges creative views into the click list
 * and stores the video listener. bindContainer then registers event, media and download-confirm
 * listeners and attaches the ad to the container. Every callback first checks that ViewValueCache
 * still maps the container to the listener it was bound with, so a container reused for another ad
 * ignores stale events. bindView must run before bindContainer, because the media listener reads
 * videoListener only when it is created.
 */
package ad.csj;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.HashMap;
import java.util.List;

import ad.render.BaseAd;
import ad.dialog.AppInfoDialog;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

public class GdtNativeAd extends BaseAd {

    /**
     * Log tag used by the debug logs in this class.
     */
    public static final String TAG = "【广点通】";
    public NativeUnifiedADData nativeAdData;

    /**
     * Replaced on every bindContainer call and handed to the ad data, so only the most recent
     * binding receives SDK events.
     */
    public NativeADEventListener nativeAdListener;

    /**
     * Static bridge that lets the anonymous listeners report a failure through
     * reportExposeFailAfter.
     */
    public static void dispatchError(GdtNativeAd ad, int errorCode, String errorMsg) {
        ad.reportExposeFailAfter(errorCode, errorMsg);
    }

    public static NativeUnifiedADData getAdData(GdtNativeAd ad) {
        return ad.nativeAdData;
    }

    /**
     * Static bridge used by onADStatusChanged to rebuild the button label from the current ad
     * data.
     */
    public static String getButtonText(GdtNativeAd ad, NativeUnifiedADData adData) {
        return ad.buildButtonText(adData);
    }

    public static AdLoadListener getVideoListener(GdtNativeAd ad) {
        return ad.videoListener;
    }

    /**
     * The data is already loaded, so the ad is enabled at once and nothing is requested here.
     */
    public GdtNativeAd(@NonNull NativeUnifiedADData nativeAdData) {
        this.nativeAdData = nativeAdData;
        setEnabled(true);
    }


    @Override
    public String getAdTitle() {
        return nativeAdData != null ? nativeAdData.getTitle() : "";
    }

    @Override
    public String getAdFrom() {
        return "gdt";
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    public String getAdDescription() {
        return nativeAdData != null ? nativeAdData.getDesc() : "";
    }


    /**
     * The inherited price is cast to int, which drops any fraction, while loserPrice is sent as a
     * double. For example, price 150.8 is sent as 150.
     */
    @Override
    public void sendWinNotification(double loserPrice) {
        if (nativeAdData != null) {
            HashMap<String, Object> winData = new HashMap<>();
            winData.put("expectCostPrice", (int) price);
            winData.put("highestLossPrice", loserPrice);
            if (AppEnv.isDebuggable()) {
                AdLog.logError("广点通 sendWinNotification!!! 胜出价格：" + price + ", 排名第二的价格为:" + loserPrice);
            }
            nativeAdData.sendWinNotification(winData);
        }
    }


    /**
     * winPrice is the winner's minimum price truncated to int, or 0 when there is no winner. adnId
     * starts at 2. If the winner comes from the same "gdt" source, adnId becomes 4 when that
     * winner is bidding and 1 when it is not. For example, a non-bidding gdt winner at 99.5 gives
     * winPrice 99 and adnId 1.
     */
    @Override
    public void sendLossNotification(BaseAd winAd) {
        if (nativeAdData != null) {
            HashMap<String, Object> lossdata = new HashMap<String, Object>();
            lossdata.put("winPrice", (int) (winAd != null ? winAd.getMinPrice() : 0.0));
            lossdata.put("lossReason", 1);
            lossdata.put("adnId", 2);

            if (winAd != null && getAdFrom().equals(winAd.getAdFrom())) {
                if (winAd.isBidding()) {
                    lossdata.put("adnId", 4);
                } else {
                    lossdata.put("adnId", 1);
                }
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("广点通 sendLossNotification!!! 失败价格：" + price + ", 第一名价格:" + (winAd != null ? winAd.getMinPrice() : 0.0) + ", 失败原因:" + 1 + ", ADN_ID: " + lossdata.get("adnId"));
            }
            nativeAdData.sendLossNotification(lossdata);
        }
    }


    @Override
    @DrawableRes
    public int getAdIconRes() {
        return AdResIds.getGdtLogoResId();
    }

    @Override
    public String getImageUrl() {
        return nativeAdData != null ? nativeAdData.getImgUrl() : "";
    }

    @Override
    public String getIconUrl() {
        if (nativeAdData != null) {
            return nativeAdData.getIconUrl();
        }
        return super.getIconUrl();
    }

    /**
     * Returns the SDK's image list directly, with no null check on nativeAdData.
     */
    @Override
    public List<String> getImageUrls() {
        return nativeAdData.getImgList();
    }

    /**
     * Returns a new MediaView each time; bindContainer later casts mediaView to MediaView when
     * binding video.
     */
    @Override
    public View createAdView(Activity activity) {
        return new MediaView(activity);
    }

    @Override
    public boolean isNativeAd() {
        return true;
    }


    @Override
    public boolean isNativeVideo() {
        return true;
    }

    @Override
    public int getImageMode() {
        // 按广告素材类型映射为图片模式
        if (nativeAdData.getAdPatternType() == 2) {
            // Pattern type 2 returns 103 only when height is strictly greater than width. A
            // 720x1280 picture gives 103, while a square 1080x1080 picture falls through to 102.
            if (nativeAdData.getPictureHeight() > nativeAdData.getPictureWidth()) {
                return 103;
            }
            return 102;
        } else if (nativeAdData.getAdPatternType() == 3) {
            return 101;
        } else if (nativeAdData.getAdPatternType() == 1 || nativeAdData.getAdPatternType() == 4) {
            return 100;
        }

        return 0;
    }

    /**
     * Returns the raw SDK pattern type without mapping it.
     */
    @Override
    public int getBlockFlags() {
        return nativeAdData.getAdPatternType();
    }

    @Override
    public boolean isDownloadApp() {
        return nativeAdData != null && nativeAdData.isAppAd();
    }

    @Override
    public String getImageWidth() {
        return String.valueOf(nativeAdData.getPictureWidth());
    }

    @Override
    public String getImageHeight() {
        return String.valueOf(nativeAdData.getPictureHeight());
    }

    /**
     * Returns the app name from the compliance info, or an empty string when that info or the data
     * is missing.
     */
    @Override
    public String getAppPackage() {
        if (nativeAdData != null && nativeAdData.getAppMiitInfo() != null) {
            return nativeAdData.getAppMiitInfo().getAppName();
        }
        return "";
    }

    /**
     * Non-app ads always get the fixed details label. App ads choose the label from getAppStatus:
     * 8, 1 and 4 have their own labels, and any other status, including 0, gets the start-download
     * label. For example, status 4 shows the downloading label without the progress value.
     */
    private String buildButtonText(NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            return "查看详情";
        }
        StringBuilder buttonDesc = null;

        // The button-state dump is built and logged only in debuggable builds, so release builds
        // skip the string work.
        if (AppEnv.isDebuggable()) {
            buttonDesc = new StringBuilder();
            buttonDesc.append("【广点通】\n========广点通广告按钮文案=========\n")
                    .append("广告标题").append(ad.getTitle())
                    .append("\n").append("按钮文案 :").append(ad.getAppStatus())
                    .append("\n").append("ad.isAppAd() :").append(ad.isAppAd())
                    .append("\n").append("在下按钮状态 status (0)   开始下载")
                    .append("\n").append("在下按钮状态 status (1)   打开应用")
                    .append("\n").append("在下按钮状态 status (4) 下载中").append(ad.getProgress()).append("%")
                    .append("\n").append("在下按钮状态 status (8)   立即安装")
                    .append("\n").append("在下按钮状态 status (其他)   查看详情")
                    .append("\n===============================");

            AdLog.logError(buttonDesc.toString());
        }

        switch (ad.getAppStatus()) {
            case 8:
                return "立即安装";
            case 1:
                return "打开应用";
            case 4:
                return "下载中";
            default:
                return "开始下载";
        }
    }

    @Override
    public synchronized void clearState() {

    }

    /**
     * Set at the end of bindView, captured by the media listener when bindContainer runs, and
     * cleared in release.
     */
    public AdLoadListener videoListener;

    @Override
    public void bindView(Activity activity, @NonNull
            SelfRenderContainer contentView, @NonNull List<View> clickView, @Nullable List<View> creativeView, AdInteractionListener listener, AdLoadListener videoListener) {
        super.bindView(activity, contentView, clickView, creativeView, listener, videoListener);
        String popState = "bindView: isShowAppPop  " + showAppPop;

        // If the container layout is not the expected one, the method returns before the button
        // label or videoListener is updated, so videoListener keeps its previous value.
        FrameLayout contentOfNativeAd = getAdContentView(contentView);
        if (contentOfNativeAd == null) {
            return;
        }
        // The action button is made visible here and relabeled later by onADStatusChanged as the
        // download state changes.
        TextView titleView = contentView.getActionButton();
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(buildButtonText(nativeAdData));
        }

        // Creative views are added to clickView only if missing, so bindAdToView later registers
        // them as clickable without duplicates. This requires clickView to be a mutable list.
        if (creativeView != null) {
            for (View v : creativeView) {
                if (!clickView.contains(v)) {
                    clickView.add(v);
                }
            }
        }
        this.videoListener = videoListener;
    }

    @Override
    public void bindContainer(Activity activity,
                              final SelfRenderContainer contentView,
                              List<View> clickView,
                              List<View> creativeView,
                              final AdInteractionListener listener
    ) {
        // Binding needs at least one child in the container, because the NativeAdContainer is
        // looked up as child 0.
        if (contentView == null || contentView.getChildCount() == 0) {
            return;
        }

        final TextView titleView = contentView.getActionButton();
        String popState = "registerViewForInteraction: isShowAppPop  " + showAppPop;

        // A 0x0 layout anchored at the bottom right, passed to bindAdToView together with the
        // container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        final NativeAdContainer adContainer = getNativeAdContainer(contentView);
        final FrameLayout contentOfNativeAd = getAdContentView(contentView);
        if (contentOfNativeAd == null) {
            return;
        }

        // Stale material is only reported, not rejected; binding goes on. The elapsed time is in
        // whole minutes by integer division, so 125000 ms gives 2. Any failure while reporting is
        // swallowed so it cannot stop binding.
        if (!nativeAdData.isValid()) {
            try {
                PluginRely.captureSpecialEvent("广点通素材超时:" + (SystemClock.elapsedRealtime() - getLoadTime()) / (1000 * 60), "ad_timeout", null);
            } catch (Throwable throwable) {
                // ignore
            }
        }

        // A new listener instance per binding, so its once-only exposure and click flags reset
        // each time bindContainer runs.
        nativeAdListener = new NativeADEventListener() {
            // The captured listener is the identity that isCurrent compares against the
            // container's entry in ViewValueCache.
            private final AdInteractionListener lIstener = listener;
            private boolean clicked;
            private boolean exposed;
            private boolean isCurrent() {
                // 仅当该监听器仍是 contentView 当前绑定的监听器时才处理回调
                return ViewValueCache.getInstance().getStyle(contentView) == lIstener;
            }

            @Override
            public void onADExposed() {
                if (!isCurrent()) {
                    return;
                }

                // The exposed flag makes reportExpose and onAdShow fire at most once per binding,
                // even if the SDK reports exposure again.
                if (!exposed) {
                    exposed = true;
                    reportExpose();
                    // 隐藏末尾无 id 的 ImageView
                    if (contentOfNativeAd.getChildCount() > 1) {
                        View customAdIcon = contentOfNativeAd.getChildAt(contentOfNativeAd.getChildCount() - 1);
                        if (customAdIcon instanceof ImageView && customAdIcon.getId() == -1) {
                            customAdIcon.setVisibility(View.GONE);
                        }
                    }
                    if (listener != null) {
                        listener.onAdShow(GdtNativeAd.this);
                    }
                }
            }

            @Override
            public void onADClicked() {
                if (!isCurrent()) {
                    return;
                }
                // The clicked flag limits reportClick and onAdClicked to the first click of this
                // binding.
                if (!clicked) {
                    clicked = true;
                    reportClick();
                    if (listener != null) {
                        listener.onAdClicked(contentView, GdtNativeAd.this);
                    }
                }
            }

            @Override
            public void onADError(AdError adError) {
                // A null error falls back to code -206 with a generic message. The failure is
                // always reported through dispatchError, but the interaction listener hears of it
                // only while this binding is current.
                int code;
                String msg;
                if (adError != null) {
                    code = adError.getErrorCode();
                    msg = adError.getErrorMsg();
                } else {
                    code = -206;
                    msg = "未知错误";
                }
                dispatchError(GdtNativeAd.this, code, msg);
                if (isCurrent()) {
                    if (listener != null) {
                        listener.onADError(code, msg);
                    }
                }
            }

            @Override
            public void onADStatusChanged() {
                // Relabels the button from the live ad data whenever the SDK reports a download
                // state change.
                if (isCurrent() && titleView != null) {
                    titleView.setText(getButtonText(GdtNativeAd.this, getAdData(GdtNativeAd.this)));
                }
            }
        };

        // The event listener is attached before bindAdToView so that events raised during binding
        // are delivered.
        nativeAdData.setNativeAdEventListener(nativeAdListener);
        nativeAdData.bindAdToView(activity, adContainer, params, clickView);

        // Video binding happens only when the inherited clickable flag is set; muted controls only
        // autoplay sound.
        if (clickable) {
            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                    .setAutoPlayMuted(muted) // 设置自动播放视频时，是否静音
                    .setDetailPageMuted(true) // 设置视频详情页的静音状态
                    .build();

            // Any Throwable from bindMediaView, including a ClassCastException if mediaView is not
            // a MediaView, is caught, and the listener gets error 202 only while this binding is
            // current.
            try {
                nativeAdData.bindMediaView((MediaView) mediaView, videoOption, new NativeADMediaListener() {
                    private final AdInteractionListener lIstener = listener;
                    // The video listener is captured now, so a later bindView does not change what
                    // this media listener notifies.
                    private final AdLoadListener videoListener = GdtNativeAd.getVideoListener(GdtNativeAd.this);

                    private boolean isCurrent() {
                        // 仅当该监听器仍是 contentView 当前绑定的监听器时才处理回调
                        return ViewValueCache.getInstance().getStyle(contentView) == lIstener;
                    }

                    @Override
                    public void onVideoInit() {
                        if (!isCurrent()) {
                            return;
                        }

                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoInit: ");
                        }
                    }

                    @Override
                    public void onVideoLoading() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoLoading: ");
                        }
                    }

                    @Override
                    public void onVideoReady() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoReady: ");
                        }
                    }

                    @Override
                    public void onVideoLoaded(int videoDuration) {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoLoaded: ");
                        }
                        if (videoListener != null) {
                            videoListener.onVideoLoaded(GdtNativeAd.this);
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoStart: ");
                        }
                        // Start marks the video as both started and playing; resume sets playing
                        // again, and completion, error and stop clear it.
                        setVideoStarted(true);
                        setPlaying(true);
                        if (videoListener != null) {
                            videoListener.onVideoStart(GdtNativeAd.this);
                        }
                    }

                    @Override
                    public void onVideoPause() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoPause: ");
                        }
                    }

                    @Override
                    public void onVideoResume() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoResume: ");
                        }
                        setPlaying(true);
                    }

                    @Override
                    public void onVideoCompleted() {
                        // Playing is cleared only for the current binding, but the video listener
                        // is told about completion even after the container has moved to another
                        // ad.
                        if (isCurrent()) {
                            if (AppEnv.isDebuggable()) {
                                LOG.D(TAG, "onVideoCompleted: ");
                            }
                            setPlaying(false);
                        }
                        if (videoListener != null) {
                            videoListener.onVideoCompleted(GdtNativeAd.this);
                        }
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoError: ");
                        }
                        setPlaying(false);
                    }

                    @Override
                    public void onVideoClicked() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoClicked: ");
                        }
                    }

                    @Override
                    public void onVideoStop() {
                        if (!isCurrent()) {
                            return;
                        }
                        if (AppEnv.isDebuggable()) {
                            LOG.D(TAG, "onVideoStop: ");
                        }
                        setPlaying(false);
                    }
                });
            } catch (Throwable t) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("bindMediaView", t.getMessage());
                }
                if (ViewValueCache.getInstance().getStyle(contentView) == listener) {
                    if (listener != null) {
                        listener.onADError(202, "资源错误");
                    }
                }
            }
        }

        // A download-confirm hook is set only for app ads.
        if (isDownloadApp()) {
            nativeAdData.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity context, int scenes,
                                              String infoUrl, DownloadConfirmCallBack callBack) {
                    if (AppEnv.isDebuggable()) {
                        StringBuilder buttonDesc = new StringBuilder();
                        buttonDesc.append("【广点通】\n============= 广点通下载类广告 ===============\n")
                                .append("scenes : ").append(scenes).append("\n")
                                .append("infoUrl : ").append(infoUrl).append("\n")
                                .append("isShowAppPop : ").append(showAppPop).append("\n")
                                .append("============================================");
                        AdLog.logError(buttonDesc.toString());
                    }

                    // The confirm dialog is shown only when showAppPop is set and the activity is
                    // still alive; otherwise the download is confirmed at once without asking the
                    // user.
                    if (showAppPop && activity != null && !activity.isFinishing()) {
                        AppInfoDialog dialog = new AppInfoDialog(activity).setListener(new AppInfoDialog.OnActionListener() {
                            @Override
                            public void onPrivacy() {
                            }

                            @Override
                            public void onPermission() {
                            }

                            @Override
                            public void onConfirm() {
                                if (callBack != null) {
                                    callBack.onConfirm();
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (callBack != null) {
                                    callBack.onCancel();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        callBack.onConfirm();
                    }
                }
            });
        }
    }

    public volatile VideoPreloadListener videoPreloadListener;

    /**
     * Forwards resume to the SDK data when it exists.
     */
    @Override
    public void resume() {
        if (nativeAdData != null) {
            nativeAdData.resume();
        }
    }

    /**
     * The SDK data is destroyed and videoListener dropped before base cleanup runs.
     */
    @Override
    public void release() {
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }

        videoListener = null;
        super.release();
    }

    /**
     * 查找MediaView
     */
    public static MediaView findMediaView(ViewGroup parent) {
        // Depth-first search in child order; the first MediaView found at any depth is returned,
        // and null is returned when none exists.
        if (parent.getChildCount() == 0) {
            return null;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof MediaView) {
                return (MediaView) child;
            } else if (child instanceof ViewGroup) {
                MediaView mediaView = findMediaView((ViewGroup) child);
                if (mediaView != null) {
                    return mediaView;
                }
            }
        }

        return null;
    }

    /**
     * Expects the layout SelfRenderContainer, then a NativeAdContainer at index 0, then a
     * FrameLayout at index 0. Returns that FrameLayout, or logs and returns null when the
     * container is missing, empty or not a FrameLayout.
     */
    private FrameLayout getAdContentView(SelfRenderContainer parent) {
        NativeAdContainer adContainer = getNativeAdContainer(parent);

        boolean matched = adContainer == null || (adContainer.getChildCount() == 0) || !(adContainer instanceof FrameLayout);
        if (matched) {
            Log.e(TAG, "调用 getAdContentView"
                    + "\n======== NativeAdContainer =========\n"
                    + "adContainer == null  ？ : " + (adContainer == null)
                    + "\nadContainer.getChildCount() == 0:  ？" + (adContainer != null && adContainer.getChildCount() == 0)
                    + "\n=======================================");
            return null;
        }

        return (FrameLayout) adContainer.getChildAt(0);
    }

    /**
     * Only child 0 of the parent is checked. A null or empty parent returns null without logging,
     * and a child of the wrong type is logged before null is returned.
     */
    private NativeAdContainer getNativeAdContainer(SelfRenderContainer parent) {
        boolean matched = (parent != null) && (parent.getChildCount() > 0);
        if (!matched) {
            return null;
        }

        View adContainer = parent.getChildAt(0);
        matched = (adContainer != null) && (adContainer instanceof NativeAdContainer);
        if (!matched) {
            Log.e(TAG, "调用 getNativeAdContainer"
                    + "\n======== SelfRenderContainer =========\n"
                    + "nativeAdContainer 是否为null ？ " + (adContainer == null)
                    + "\nnativeAdContainer instanceof NativeAdContainer ?  :" + (adContainer != null && adContainer instanceof NativeAdContainer)
                    + "\n=======================================");
            return null;
        }

        return (NativeAdContainer) adContainer;
    }
}
