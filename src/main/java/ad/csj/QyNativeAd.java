/*
 * Wraps an IQyNativeAd as a BaseAd. The SDK template type drives the layout type, image type and
 * image mode, and the click-through type drives the action button text and whether a download
 * listener is attached. bindContainer renders the ad and registers an interaction listener. The
 * volatile rendered flag stops that from repeating and makes bindView skip its button and video
 * setup afterwards. When clickable is set, bindView attaches a video listener that keeps the
 * BaseAd playing and started state and forwards load and start events. Every SDK callback first
 * checks through ViewValueCache that the container is still bound to the listener captured with
 * it.
 */
package ad.csj;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mcto.sspsdk.IQyAppDownloadListener;
import com.mcto.sspsdk.IQyNativeAd;
import com.mcto.sspsdk.QyImage;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.util.ViewValueCache;

/**
 * 爱奇艺信息流广告
 */
public class QyNativeAd extends BaseAd {

    static {
        // 通过反射替换SDK内部的手势监听
        try {
            // The class and field are looked up by these exact names when this class is first
            // loaded.
            Class<?> spDClass = Class.forName("com.mcto.sspsdk.ssp.express.d");
            Field field = spDClass.getDeclaredField("u");
            field.setAccessible(true);
            // set with a null target works only on a static field. The replacement returns true
            // from single-tap-up and fling. Any failure along the way, such as a missing class or
            // field or denied access, is caught as a Throwable and ignored, so loading continues
            // with the SDK's own listener.
            field.set(null, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                    // 滑动处理
                    return true;
                }
            });
        } catch (Throwable e) {
        }

    }

    public IQyNativeAd qyAd;
    /**
     * Set once in bindContainer and never cleared in the shown code. volatile makes the set seen
     * by threads that later call bindContainer or bindView.
     */
    public volatile boolean rendered;

    /**
     * The constructor requires a non-null ad; createAdView, bindContainer and the template-based
     * getters use qyAd without checking it.
     */
    public QyNativeAd(@NonNull IQyNativeAd ad) {
        this.qyAd = ad;
    }

    @Override
    public String getAdTitle() {
        return qyAd != null ? qyAd.getTitle() : "";
    }

    @Override
    public String getButtonText() {
        if (qyAd != null) {
            // Text comes from the SDK here, while bindView writes its own text to the action
            // button by click-through type.
            return qyAd.getButtonText();
        }
        return super.getButtonText();
    }

    @Override
    public String getIconUrl() {
        if (qyAd != null) {
            // Uses the icon's HTTP URL, or the BaseAd default when either the ad or its icon is
            // missing.
            QyImage icon = qyAd.getIcon();
            if (icon != null) {
                return icon.getHttpUrl();
            }
        }
        return super.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        // Returns the cover URL only when the cover exists and its URL is non-empty, otherwise "".
        if (qyAd != null && qyAd.getCoverImage() != null && !TextUtils.isEmpty(qyAd.getCoverImage().getHttpUrl())) {
            return qyAd.getCoverImage().getHttpUrl();
        }
        return "";
    }

    @Override
    public List<String> getImageUrls() {
        // Builds a one-element list of the cover URL, or returns null rather than an empty list
        // when there is no cover.
        if (!TextUtils.isEmpty(getImageUrl())) {
            List<String> urls = new ArrayList<>();
            urls.add(getImageUrl());
            return urls;
        }
        return null;
    }

    @Override
    public String getAdDescription() {
        return qyAd != null ? qyAd.getTitle() : "";
    }

    @Override
    public View createAdView(Activity context) {
        //爱奇艺特殊  需要调用getAdView()
        return qyAd.getAdView();
    }

    @Override
    public void bindContainer(Activity activity, SelfRenderContainer container, List<View> clickViews, List<View> creativeViews, AdInteractionListener interactionListener) {
        // The flag is set before render, so a second bindContainer call on this ad does nothing,
        // even with a different container.
        if (this.rendered) {
            return;
        }
        this.rendered = true;
        qyAd.render();

        //广告交互回调接口
        qyAd.registerViewForInteraction(container, clickViews, creativeViews, null,
                new IQyNativeAd.IQyNativeAdInteractionListener() {

                    private final AdInteractionListener listener = interactionListener;
                    // Per listener instance, so exposure is reported at most once for each
                    // registration; Baidu's listener has no such guard.
                    private boolean shown;

                    // Reference comparison against the listener now cached for the container;
                    // callbacks for a container rebound to another ad are dropped.
                    private boolean isCurrent() {
                        return ViewValueCache.getInstance().getStyle(container) == listener;
                    }

                    @Override
                    public void onAdButtonClick(View view, IQyNativeAd iQyNativeAd) {
                        // onAdButtonClick and onAdClicked behave identically: they report a click, then notify the
                        // listener.
                        if (isCurrent()) {
                            reportClick();
                            if (listener != null) {
                                listener.onAdClicked(view, QyNativeAd.this);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(View view, IQyNativeAd iQyNativeAd) {
                        if (isCurrent()) {
                            reportClick();
                            if (listener != null) {
                                listener.onAdClicked(view, QyNativeAd.this);
                            }
                        }
                    }

                    @Override
                    public void onAdShow(IQyNativeAd iQyNativeAd) {
                        if (!isCurrent()) {
                            return;
                        }
                        if (shown) {
                            return;
                        }
                        shown = true;
                        reportExpose();
                        // Uses the captured method parameter, the same object as listener.
                        if (interactionListener != null) {
                            interactionListener.onAdShow(QyNativeAd.this);
                        }
                    }

                    @Override
                    public void onAdClose(IQyNativeAd iQyNativeAd) {

                    }
                });
    }


    @Override
    public String getMaterialType() {
        // Gives the raw template type as text, e.g. 3 gives "3".
        return String.valueOf(qyAd.getTemplateType());
    }

    @Override
    public boolean isVideoPlayable() {
        // Reports not playable while isAutoPlay and isNativeVideo both return true.
        return false;
    }

    @Override
    public String getLayoutType() {
        // Template types 0, 1, 4 and 5 give "2", and types 2 and 3 give "1". getImageType uses the
        // opposite pairing, so the two must change together.
        if (qyAd.getTemplateType() == 0 || qyAd.getTemplateType() == 5 || qyAd.getTemplateType() == 1 || qyAd.getTemplateType() == 4) {
            return "2";
        } else if (qyAd.getTemplateType() == 2 || qyAd.getTemplateType() == 3) {
            return "1";
        } else {
            // Template types outside 0 to 5 fall back to the BaseAd layout type; getImageType does
            // the same.
            return super.getLayoutType();
        }
    }

    @Override
    public String getAdFrom() {
        return "aiqiyi";
    }

    /**
     * 自动播放
     */
    @Override
    public boolean isAutoPlay() {
        return true;
    }

    @Override
    public boolean isNativeVideo() {
        return true;
    }

    @Override
    public boolean isDownloadApp() {
        // Click-through type 11 is the download type, as bindView's switch and debug log treat it.
        return qyAd != null && qyAd.getClickThroughType() == 11;
    }

    @Override
    public String getImageType() {
        if (qyAd.getTemplateType() == 0 || qyAd.getTemplateType() == 5 || qyAd.getTemplateType() == 1 || qyAd.getTemplateType() == 4) {
            return "1";
        } else if (qyAd.getTemplateType() == 2 || qyAd.getTemplateType() == 3) {
            return "2";
        } else {
            return super.getImageType();
        }
    }

    @Override
    public void bindView(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener interactionListener, AdLoadListener adLoadListener) {

        // super.bindView runs on every call; only the button and video setup after it are skipped
        // once rendered is set.
        super.bindView(activity, container, clickViews, creativeViews, interactionListener, adLoadListener);
        if (this.rendered) {
            return;
        }

        final TextView downloadBtn = container.getActionButton();
        if (downloadBtn != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "\n" + "========爱奇艺广告按钮文案=========" + "\n广告标题" + qyAd.getTitle() + "\n按钮文案 （网页:0 , 下载: 11 , 唤起: 14 ）: " + qyAd.getClickThroughType());
            }
            int clickType = qyAd.getClickThroughType();
            // Example: type 11 shows "开始下载" and attaches the download listener, types 0 and 14
            // show "查看详情", and any other type hides the button.
            switch (clickType) {
                case 0:
                    //1、【网页】跳转至网页 0
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setText("查看详情");
                    break;
                case 11:
                    //2、【下载】下载应用 11
                    qyAd.setActivityForDownloadApp(activity);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setText("开始下载");
                    bindDownloadButton(downloadBtn, container, qyAd);
                    break;
                case 14:
                    //3、【唤醒】拉起应用 14
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setText("查看详情");
                    break;
                default:
                    downloadBtn.setVisibility(View.GONE);
                    if (AppEnv.isDebuggable()) {
                        LOG.E(tag, "交互类型异常");
                    }
                    break;
            }
        }

        // clickable comes from BaseAd; without it no video listener is set, and playing and
        // started are never updated from here.
        if (clickable) {
            qyAd.setAppVideoAdListener(new IQyNativeAd.IQyVideoAdListener() {

                // Both listeners are captured so later callbacks use the ones from this bindView
                // call.
                private final AdInteractionListener listener = interactionListener;
                private final AdLoadListener loadListener = adLoadListener;

                private boolean isCurrent() {
                    return ViewValueCache.getInstance().getStyle(container) == listener;
                }

                @Override
                public void onVideoError(IQyNativeAd iQyNativeAd, int i, int i1) {
                    if (!isCurrent()) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) {
                        LOG.D("hycoon", "视频播放错误：errorCode=" + i + ",extraCode=" + i1);
                    }
                    // An error clears playing but leaves started as it was.
                    QyNativeAd.this.setPlaying(false);
                }

                @Override
                public void onVideoAdPaused(IQyNativeAd iQyNativeAd) {
                    if (!isCurrent()) {
                        return;
                    }
                    // Playing is changed only while qyAd is still non-null; the error and complete
                    // callbacks skip this check.
                    if (QyNativeAd.this.qyAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("ad", "视频暂停播放");
                        }
                        QyNativeAd.this.setPlaying(false);
                    }
                }

                @Override
                public void onVideoLoad(IQyNativeAd iQyNativeAd) {
                    if (!isCurrent()) {
                        return;
                    }
                    if (QyNativeAd.this.qyAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("hycoon", "视频加载成功");
                        }
                        QyNativeAd.this.setPlaying(true);

                        // Load is reported through onVideoLoaded, separately from onVideoStart in
                        // onVideoAdStartPlay.
                        if (loadListener != null) {
                            loadListener.onVideoLoaded(QyNativeAd.this);
                        }

                    }

                }

                @Override
                public void onVideoAdStartPlay(IQyNativeAd iQyNativeAd) {
                    if (!isCurrent()) {
                        return;
                    }
                    if (QyNativeAd.this.qyAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("hycoon", "视频开始播放");
                        }
                        // onVideoAdStartPlay is the only callback that sets started. onVideoLoad and onVideoAdContinuePlay set only playing,
                        // while onVideoError, onVideoAdPaused and onVideoAdComplete clear playing.
                        QyNativeAd.this.setVideoStarted(true);
                        QyNativeAd.this.setPlaying(true);
                        if (loadListener != null) {
                            loadListener.onVideoStart(QyNativeAd.this);
                        }
                    }

                }

                @Override
                public void onVideoAdContinuePlay(IQyNativeAd iQyNativeAd) {
                    if (!isCurrent()) {
                        return;
                    }
                    if (QyNativeAd.this.qyAd != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.D("hycoon", "视频继续播放");
                        }
                        QyNativeAd.this.setPlaying(true);
                    }

                }

                @Override
                public void onVideoAdComplete(IQyNativeAd iQyNativeAd) {
                    if (!isCurrent()) {
                        return;
                    }
                    if (AppEnv.isDebuggable()) {
                        LOG.D("hycoon", "视频播放完成");
                    }
                    QyNativeAd.this.setPlaying(false);

                }

                @Override
                public void onProgressUpdate(IQyNativeAd iQyNativeAd, long l, long l1) {

                }
            });
        }
    }

    @Override
    public void release() {
        // Adds nothing to the BaseAd release; rendered stays set.
        super.release();
    }

    @DrawableRes
    @Override
    public int getAdIconRes() {
        return AdResIds.getAqyLogoResId();
    }

    @Override
    public int getImageMode() {
        if (AppEnv.isDebuggable()) {
            LOG.D("ssp_ad_mode", "---------------------\n" +
                    "\t当前广告的广告类型 : 0= banner 2：1 图片\n" +
                    "\t                  1 = banner、roll 16：9 视频\n" +
                    "\t                  2 = splash、banner 9：16 图片\n" +
                    "\t                  3 = splash、banner、roll 9：16 视频\n" +
                    "\t                  4 = banner 1：1 或者 5：3 图片\n" +
                    "\t                  5 = banner 16：3 图片\n" +
                    "\t" + qyAd.getTemplateType());
        }


        // Maps template types to image modes, e.g. type 3 (9:16 video per the debug log) gives
        // 103, type 5 gives 100, and any unknown type gives 0.
        switch (qyAd.getTemplateType()) {
            case 0:
                return 105;
            case 1:
                return 104;
            case 2:
                return 106;
            case 3:
                return 103;
            case 4:
                return 107;
            case 5:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * The button is captured in the listener. onIdle sets "开始下载", onDownloadActive sets "下载中" on every progress call,
     * onDownloadFinished sets "立即安装" and onInstalled sets "打开应用". onDownloadFailed sets "重新下载" and onDownloadPaused sets "继续下载".
     */
    private void bindDownloadButton(final TextView downloadButton, View container, IQyNativeAd ad) {
        // Each callback only rewrites the captured button's text; a null button is skipped.
        // Progress values and the string arguments are not used.
        ad.setDownloadListener(new IQyAppDownloadListener() {
            @Override
            public void onDownloadFailed(String s) {
                if (downloadButton != null) {
                    downloadButton.setText("重新下载");
                }
            }

            @Override
            public void onIdle() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "Aqy1401341SelfRenderAd  更新按钮状态开始下载");
                }
                if (downloadButton != null) {
                    downloadButton.setText("开始下载");
                }
            }

            @Override
            public void onDownloadActive(float progress, String s) {
                if (downloadButton != null) {
                    downloadButton.setText("下载中");
                }
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "Aqy1401341SelfRenderAd  更新按钮状态下载中");
                }
            }

            @Override

            public void onDownloadFinished(String s) {
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "Aqy1401341SelfRenderAd  更新按钮状态立即安装");
                }
                //立即安装
                if (downloadButton != null) {
                    downloadButton.setText("立即安装");
                }
            }

            @Override
            public void onInstalled(String s) {
                if (AppEnv.isDebuggable()) {
                    LOG.D(tag, "Aqy1401341SelfRenderAd  更新按钮状态打开应用");
                }
                //打开应用
                if (downloadButton != null) {
                    downloadButton.setText("打开应用");
                }
            }

            @Override
            public void onDownloadPaused(float v, String s) {
                if (downloadButton != null) {
                    downloadButton.setText("继续下载");
                }
            }
        });
    }
}
