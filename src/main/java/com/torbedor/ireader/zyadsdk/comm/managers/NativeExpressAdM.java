/*
 * Runs one feed ad slot in one of two modes: a template view sized by SizeSpec and styled by Style
 * (getView), or a video player view (createView) whose ad data is handed to a caller's AdBinder.
 * initAd stores the configuration, fetchAd starts the request, and parseMaterial then shows or
 * binds the result on the main thread. bindView wires click targets and, for video ads, loads the
 * cover before startPlayWithBitmap starts playback. Player, lifecycle, network and broadcast
 * events turn into AdReporter calls or player commands. The receiver and lifecycle callbacks
 * registered in createView or shouldInterceptClick stay registered until destroy.
 */
package com.torbedor.ireader.zyadsdk.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.video.player.SimplePlayController;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayerController;

import ad.view.AdViewBase;

import ad.controller.FeedController;

import ad.core.AdClickHandler;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;

import ad.listener.AdClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

import ad.config2.SelfRenderDownloadInfo;
import ad.config2.KeyValue;

import ad.model.NativeAdData2;
import ad.model.AdData;

import app.nativead.AdBinder;
import app.nativead.NativeExpressAd;
import app.nativead.AdViewProvider;
import app.nativead.SizeSpec;
import app.nativead.ViewFactory;

import ad.image.ImageCache;

import ad.net.HttpClient;
import ad.net.HttpMethod;

import ad.util.AdUtil;
import ad.util.AppEnv;

import ad.listener.LocalListenerManager;

import adplayer.PlayerManager;
import adplayer.VideoEventListener;

/**
 * <h3>Desc: 视频 信息流布局 广告 业务逻辑 </h3>
 * <p>
 */
public class NativeExpressAdM extends AdViewBase implements FeedController, VideoEventListener,
        LocalListenerManager.ListenerCallback, Application.ActivityLifecycleCallbacks {

    /**
     * Set by the receiver the first time the detail action arrives; shouldInterceptClick clears it
     * so a later broadcast is handled again.
     */
    public boolean detailFlagReceived;
    /**
     * Template size; when both this and adCallback are non-null the slot is in template mode, so
     * bindView returns early and show defers to the base class.
     */
    public SizeSpec adData;
    public NativeExpressAd.Style adCallback;
    public ViewFactory adViewFactory;
    public AdViewProvider adViewHolder;
    /**
     * Created lazily by createView or shouldInterceptClick; its non-null value keeps
     * shouldInterceptClick from registering a second copy.
     */
    public VideoRestartReceiver restartReceiver;
    /**
     * Latches the restart broadcast so it acts once until shouldInterceptClick clears it.
     */
    public boolean restartHandled;
    public VideoPlayer videoPlayer;
    public VideoPlayerController playController;
    public boolean videoStarted;
    public FrameLayout container;
    /**
     * Records whether the active player was playing or preparing when the activity paused, so only
     * onActivityStarted or onActivityResumed resumes it, whichever runs first.
     */
    public boolean wasPlayingOnPause;
    public AdBinder interactionListener;
    /**
     * Context the receiver was registered on, kept so destroy can unregister from that same
     * context.
     */
    private Context receiverContext;
    /**
     * Application holding the lifecycle callbacks; destroy unregisters through it and then clears
     * it.
     */
    private Application callbackApp;

    /**
     * Stores ids and mode settings, keeps the activity weakly, sets a 30000 ms (30 s) timeout and
     * makes this object its own request info; it must run before fetchAd or getView.
     */
    public FeedController initAd(Activity context, SizeSpec attr, NativeExpressAd.Style callback,
                                 String appId, String posId) {
        this.appId = appId;
        this.pid = posId;
        adData = attr;
        adCallback = callback;
        activityRef = new WeakReference<>(context);
        adViewFactory = new ViewFactory();
        timeoutMs = 30000L;
        requestInfo = this;
        return this;
    }

    /**
     * Passing null size and style keeps the slot out of template mode, so bindView and show use
     * the binder and listing paths.
     */
    public FeedController initAdSimple(Activity context, String appId, String posId) {
        return initAd(context, null, null, appId, posId);
    }

    /**
     * Returns 0 before createView has built a player, so reports sent earlier carry position 0.
     */
    private long getPlayerPosition() {
        VideoPlayer player = videoPlayer;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    private long getPlayerDuration() {
        VideoPlayer player = videoPlayer;
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    /**
     * Starts playback only with a network connection; otherwise it shows a toast and returns. On
     * the network where isFlagOn is true, or when the user setting allows it, the player starts
     * and the start is reported; otherwise the cover is shown in the buffering state and nothing
     * plays.
     */
    private void startPlayWithBitmap(Bitmap bitmap) {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#-->> startPlay ");
        }
        if (isContextGone()) {
            return;
        }
        if (!AdUtils.isNetworkConnected(getContext())) {
            AdUtils.showToast(getContext().getApplicationContext(), "请检查网络连接是否正常");
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#activity-->> startPlay  allow ? " + AdUtils.getNoWifiPlay(getContext(), "allow") + " isWiFi " + AdUtils.isFlagOn(getContext()));
        }
        // on mobile data, play only if allowed by the user or by the ad itself
        if (!AdUtils.isFlagOn(getContext()) && !AdUtils.getNoWifiPlay(getContext(), "allow")) {
            // An ad whose allowFlowPlay is exactly "YES" plays even when the user setting forbids
            // it.
            if (getAdData() != null && "YES".equals(getAdData().allowFlowPlay)) {
                if (playController != null) {
                    playController.setCoverBitmap(bitmap);
                }
                videoPlayer.start();
                videoPlayer.setPlayStarted(true);
                reportPlayProgress();
            } else {
                if (playController != null) {
                    playController.setCoverBitmap(bitmap);
                    playController.onBufferingStart();
                }
            }
        } else {
            if (playController != null) {
                playController.setCoverBitmap(bitmap);
            }
            videoPlayer.start();
            videoPlayer.setPlayStarted(true);
            reportPlayProgress();
        }
    }

    @Override
    public View createView(Activity activity) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_cy_video video: xxx#-->> getVideoView ");
        }
        if (isContextGone() || activity == null) {
            return null;
        }
        AdData info = getAdData();
        if (info == null || isShowable()) {
            return null;
        }
        videoPlayer = info.createVideoPlayer(activity);
        // The ad data may not supply a player, so a plain VideoPlayer is used instead; the
        // controller falls back to SimplePlayController the same way.
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(activity);
        }
        playController = info.createVideoController(activity);
        if (playController == null) {
            playController = new SimplePlayController(activity);
        }
        playController.onMessage(info.videoCover);
        playController.setControlListener(this);
        videoPlayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoPlayer.setPlayerType(111);
        videoPlayer.setVideoSource(getAdData().srcUrls.get(0), false, false, null);
        playController.setTitle(info.allowFlowPlay);
        videoPlayer.setController(playController);
        // Requested with no callback here; the cover bitmap reaches the controller only through
        // the load in bindView.
        ImageCache.getInstance().loadImage(getAdData().videoCover, null);
        //title
        String title = TextUtils.isEmpty(info.iconTitle) ? info.title : info.iconTitle;
        playController.onShowMessage(title);
        playController.onUrlSet(info.icon);
        //声音 状态
        if (info.isSound()) {
            playController.onMuteChanged(false);
        } else if (info.isTargetType1()) {
            playController.onMuteChanged(true);
        }

        //广播
        restartReceiver = new VideoRestartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("restart play video");
        filter.addAction("rest_video_detail_flag_action");
        if (activity.getApplicationContext() != null) {
            LocalListenerManager listenerManager = LocalListenerManager.getInstance(activity.getApplicationContext());
            activity.getApplicationContext().registerReceiver(restartReceiver, filter);
            receiverContext = activity.getApplicationContext();
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            callbackApp = activity.getApplication();
            listenerManager.start();
            listenerManager.register("NativeExpressAdM", this);
        }
        return videoPlayer;
    }

    @Override
    public void fetchAd() {
        if (!isContextGone()) {
            fetchAd2(getContext());
        }
    }

    @Override
    public void bindView(ViewGroup parent, List<View> clickViews, List<View> creativeViews, AdBinder adList) {
        if (adData != null && adCallback != null) {
            return;
        }
        if (getAdData() == null) {
            return;
        }
        if (parent == null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_cy_video Ad registerViewForInteraction Params Exception");
            }
            onFail(new Object[]{217});
        } else {
            interactionListener = adList;
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdData data = getAdData();
                    // The binder or ad data may be cleared during the delay, in which case nothing
                    // is bound.
                    if (interactionListener == null || data == null) {
                        return;
                    }
                    NativeAdData2 nativeAd = new NativeAdData2(NativeExpressAdM.this);
                    nativeAd.bindResponse(data);
                    interactionListener.bindAd(nativeAd);

                    // Click views and creative views both route clicks to this object, so onClick
                    // cannot tell them apart.
                    if (clickViews != null && !clickViews.isEmpty()) {
                        for (View v : clickViews) {
                            v.setOnClickListener(NativeExpressAdM.this);
                        }
                    }
                    if (creativeViews != null && !creativeViews.isEmpty()) {
                        for (View v : creativeViews) {
                            v.setOnClickListener(NativeExpressAdM.this);
                        }
                    }

                    // Releases every other registered player unless the ad is a special template,
                    // and marks the video started so the lifecycle callbacks begin acting.
                    if (isVideoAd()) {
                        if (!data.isSpecialTemplate()) {
                            PlayerManager.getInstance().releaseAll();
                        }
                        setVideoStarted(true);
                        // Playback starts only when the controller allows visibility; both image
                        // callbacks start it, the error path with a null cover.
                        if (playController != null && playController.isVisibilityEnabled()) {
                            ImageCache.getInstance().loadImage(data.videoCover, new ImageCache.Callback() {
                                @Override
                                public void onSuccess(String url, byte[] bytes, boolean cache) {
                                    // BitmapFactory returns null for bytes it cannot decode, so
                                    // the controller may receive a null cover here as well.
                                    Bitmap bitmapData = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    if (playController != null) {
                                        playController.setCoverBitmap(bitmapData);
                                        startPlayWithBitmap(bitmapData);
                                    }
                                }

                                @Override
                                public void onError(String url, KeyValue error) {
                                    if (playController != null) {
                                        playController.setCoverBitmap(null);
                                        startPlayWithBitmap(null);
                                    }
                                }

                                @Override
                                public void onProgress(long progress) {
                                    AdReporter.reportVideoLength(data, progress);
                                }
                            });
                        }
                    }
                    // The activity reference is refreshed from the parent's context, falling back
                    // to the current activity when that context is not an Activity.
                    if (parent.getContext() instanceof Activity) {
                        activityRef = new WeakReference<>((Activity) parent.getContext());
                    } else {
                        activityRef = new WeakReference<>(PluginRely.getCurrActivity());
                    }
                }
            }, 100L);
            super.bindView(parent, clickViews, creativeViews, adList);
        }
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean started) {
        videoStarted = started;
    }

    public boolean isVideoAd() {
        // Type 2 marks a video ad; destroy, the lifecycle callbacks and bindView all branch on
        // this.
        return getAdData() != null && getAdData().isType2();
    }

    @Override
    public void show() {
        // Template mode shows through the base class; otherwise the material list goes to the
        // listener.
        if (adData != null && adCallback != null) {
            super.show();
        } else {
            notifyMaterialList();
        }
    }

    @Override
    public void destroy() {
        container = null;
        listener = null;
        AdData data = getAdData();
        if (data != null) {
            // Reset so a later click on a reused ad is not treated as already auto-closing.
            data.isAutoClose = false;
            if (data.downloadListener != null) {
                data.downloadListener.release();
                data.downloadListener = null;
            }
        }
        // Receiver, callbacks and listener manager are released through the contexts they were
        // registered on, for every ad type.
        if (restartReceiver != null && receiverContext != null) {
            receiverContext.unregisterReceiver(restartReceiver);
            restartReceiver = null;
            LocalListenerManager.getInstance(receiverContext).unregister("NativeExpressAdM");
            LocalListenerManager.getInstance(receiverContext).stop();
            // The listener manager is stopped and released as well as unregistered.
            LocalListenerManager.release();
            receiverContext = null;
        }
        if (callbackApp != null) {
            callbackApp.unregisterActivityLifecycleCallbacks(this);
            callbackApp = null;
        }
        if (isVideoAd()) {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
    }

    @Override
    public boolean parseMaterial(boolean cached, byte[] bytes) {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // A slot without a view of its own (list or binder) hands its ads to the listener.
                // Otherwise data is bound and shown only when the container is attached and its
                // parent is visible, and the listener gets result 2 with code 208 when it is not.
                if (adViewHolder == null) {
                    show();
                } else if (container != null && container.getParent() != null && ((ViewGroup) container.getParent()).getVisibility() == View.VISIBLE) {
                    adViewHolder.bindData(getAdData());
                    show();
                } else {
                    if (listener != null) {
                        listener.onResult(AdUtils.createResult(2, new Object[]{208}));
                    }
                }
            }
        });
        return true;
    }

    @Override
    public View getView() {
        if (isContextGone()) {
            return container;
        }
        container = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                NativeExpressAdM.this.dispatchTouch(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
        container.setLayoutParams(new ViewGroup.LayoutParams(adData.getWidth(), adData.getHeight()));
        // Setting the holder here is what makes parseMaterial bind data and check visibility
        // instead of showing directly.
        adViewHolder = adViewFactory.createView(activityRef, adData, adCallback);
        View adView = adViewHolder.getView();
        adView.setOnClickListener(this);
        container.addView(adView);
        return container;
    }

    @Override
    public void saveState(Bundle state) {
        if (adData == null) {
            getAdData().ctrlFlag = state == null ? "" : state.getString("real_pos");
            getAdData().isClickable = state != null && state.getBoolean("is_cache");
            onClick(null);
        }
    }

    @Override
    public void restoreState(Bundle state) {
        if (adData == null || adCallback == null) {
            getAdData().ctrlFlag = state == null ? "" : state.getString("real_pos");
            getAdData().isClickable = state != null && state.getBoolean("is_cache");
            onMaterialReady();
        }
    }

    @Override
    public void setAdListener(AdClickListener listener) {
        AdData data = getAdData();
        if (data != null) {
            data.downloadListener = listener;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        allowDirectShow = visible;
    }

    @Override
    public void setCallback(SelfRenderDownloadInfo callback) {
        AdData data = getAdData();
        if (data != null) {
            data.cacheInfo = callback;
        }
    }

    @Override
    public boolean shouldInterceptClick(final View v) {
        AdData data = getAdData();
        if (data != null && data.isType2() && data.hasCySdk()) {
            if (data.isSound()) {
                // The receiver may not exist yet when the view came from getView rather than
                // createView, so it is registered here at most once. destroy unregisters it.
                if (restartReceiver == null) {
                    restartReceiver = new VideoRestartReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("restart play video");
                    filter.addAction("rest_video_detail_flag_action");
                    if (getContext().getApplicationContext() != null) {
                        LocalListenerManager listenerManager = LocalListenerManager.getInstance(getContext().getApplicationContext());
                        getContext().getApplicationContext().registerReceiver(restartReceiver, filter);
                        receiverContext = getContext().getApplicationContext();
                        ((Activity) getContext()).getApplication().registerActivityLifecycleCallbacks(this);
                        callbackApp = ((Activity) getContext()).getApplication();
                        listenerManager.start();
                        listenerManager.register("NativeExpressAdM", this);
                    }
                }
                if (getAdData().isAutoClose && !getAdData().isSpecialMark()) {
                    return true;
                } else {
                    // Clearing both latches lets the next restart and detail broadcasts act again.
                    detailFlagReceived = false;
                    restartHandled = false;
                    getAdData().isAutoClose = true;
                    // Lifecycle callbacks stay off until the restart broadcast re-registers them,
                    // so pausing the activity in between does not pause the player.
                    if (!isContextGone() && getContext().getApplicationContext() != null) {
                        ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            }
        }
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    NativeAdData2 nativeAd = new NativeAdData2(NativeExpressAdM.this);
                    nativeAd.bindResponse(getAdData());
                    interactionListener.bindAdToView(v, nativeAd);
                }
            }
        });

        VideoPlayer vp = videoPlayer;
        if (vp != null) {
            vp.onPrepared();
        }
        // For these two sources direct showing is turned off before the base class handles the
        // click.
        if (data != null && (AdUtils.isFen(data.from) || AdUtils.isVivoCpd(data.from))) {
            setVisible(false);
        }
        return super.shouldInterceptClick(v);
    }

    /**
     * Reports the video start with the current position.
     */
    public void reportPlayProgress() {
        AdReporter.reportVideoStart(getAdData(), getPlayerPosition());
    }

    public void reportPlayStart() {
        // Sends the same pause-with-progress report as pause, but with the final flag true.
        AdReporter.reportVideoPauseWithProgress(getAdData(), getPlayerDuration(), getPlayerPosition(), true);
    }

    @Override
    public void pause() {
        AdReporter.reportVideoPauseWithProgress(getAdData(), getPlayerDuration(), getPlayerPosition(), false);
    }

    @Override
    public void resume() {
        AdReporter.reportVideoResume(getAdData());
    }

    @Override
    public void error() {

    }

    @Override
    public void onProgress(int progress) {
        AdData ai = getAdData();
        if (ai == null) {
            return;
        }
        if (ai.isInteractable && ai.isCompleted && ai.isCompressed) {
            return;
        }
        AdReporter.reportVideoProgress(progress, ai, getPlayerPosition());
        // The char promotes to int in the arithmetic, giving thresholds 25, 50 and 75.
        char step = 25;
        if (progress >= step * 3) {
            if (!ai.isInteractable && ai.videoThreeQuarterUrls != null && !ai.videoThreeQuarterUrls.isEmpty()) {
                ai.isInteractable = true;
            }
        } else if (progress >= step * 2) {
            if (!ai.isCompleted && ai.videoHalfUrls != null && !ai.videoHalfUrls.isEmpty()) {
                ai.isCompleted = true;
            }
        } else if (progress >= step) {
            if (!ai.isCompressed && ai.videoQuarterUrls != null && !ai.videoQuarterUrls.isEmpty()) {
                ai.isCompressed = true;
            }
        }
    }

    @Override
    public void onAdClick(View v, String adDownX, String adDownY, String adUpX,
                          String adUpY) {
        if (getAdData() != null && AdUtils.isEmptyCode(getAdData().from)) {
            getAdData().adVisibleRatio = AdUtil.stripUrlExtension(adDownX);
            getAdData().adClickRatio = AdUtil.stripUrlExtension(adDownY);
            getAdData().adExposeTime = AdUtil.stripUrlExtension(adUpX);
            getAdData().adDurationLimit = AdUtil.stripUrlExtension(adUpY);
        }

        onClick(v);
    }

    @Override
    public void complete() {
        AdReporter.reportVideoCompleteWithProgress(getAdData(), getPlayerDuration(), getPlayerPosition());
    }

    @Override
    public void onFullScreenChanged(boolean isFull) {
    }

    @Override
    public void onMuteChanged(boolean mute) {
        AdReporter.reportVideoMute(mute, getAdData());
    }

    @Override
    public void onTimeout(HttpMethod method, long totalTime) {
        AdReporter.reportVideoLength(getAdData(), totalTime);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isContextGone() || activity != getContext()) {
            return;
        }
        if (!isVideoStarted()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#activity-->> onActivityResumed  isVideoTypeAd: " + isVideoAd() + "之前的播放状态：" + "isPlaying " + wasPlayingOnPause);
        }
        if (isVideoAd() && wasPlayingOnPause) {
            PlayerManager.getInstance().resetActivePlayer();
            wasPlayingOnPause = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isContextGone() || activity != getContext()) {
            return;
        }
        if (!isVideoStarted()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#activity-->> onActivityPaused  isVideoTypeAd: " + isVideoAd());
        }
        if (isVideoAd()) {
            if (PlayerManager.getInstance().getActivePlayer() != null) {
                wasPlayingOnPause = PlayerManager.getInstance().getActivePlayer().isPlaying() || PlayerManager.getInstance().getActivePlayer().isPreparing();
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("ssp_cy_video video: xxx#activity-->> onActivityPaused: " + wasPlayingOnPause);
            }
            PlayerManager.getInstance().pauseActivePlayer();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isContextGone() || activity != getContext()) {
            return;
        }
        if (!isVideoStarted()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#activity-->> onActivityStopped ");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isContextGone() || activity != getContext()) {
            return;
        }
        if (!isVideoStarted()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#activity-->> onActivityStarted  isVideoTypeAd: " + isVideoAd() + "之前的播放状态：" + "isPlaying " + wasPlayingOnPause);
        }
        if (isVideoAd() && wasPlayingOnPause) {
            PlayerManager.getInstance().resetActivePlayer();
            wasPlayingOnPause = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isContextGone() || activity != getContext()) {
            return;
        }
        if (!isVideoStarted()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_cy_video video: xxx#activity-->> onActivityDestroyed ");
        }
    }

    @Override
    public void skip() {
        AdReporter.reportVideoSkip(getAdData());
    }

    @Override
    public void onReplay() {
        AdReporter.reportVideoCompleteAlt(getAdData());
    }

    @Override
    public void close() {
        AdReporter.reportVideoCloseWithProgress(getAdData(), getPlayerDuration(), getPlayerPosition());
    }

    @Override
    public void onVideoStart() {
        AdReporter.reportVideoExitFull(getAdData());
    }

    @Override
    public void onDismiss() {
        AdReporter.reportVideoFull(getAdData());
    }

    @Override
    public void onShow() {
        if (!isContextGone()) {
            AdClickHandler.handleClickAction(getContext(), getAdData(), false, null);
        }
    }

    public void onReward(String s) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onNetworkChanged() {

        if (videoPlayer == null || isContextGone()) {
            return;
        }
        VideoPlayer player = PlayerManager.getInstance().getActivePlayer();
        if (!AdUtils.isNetworkConnected(getContext())) {
            return;
        }

        // The same check startPlayWithBitmap uses to decide whether playback needs the user
        // setting.
        boolean flagOn = AdUtils.isFlagOn(getContext());
        if (player == videoPlayer) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_cy_video video: xxx#onNetWorkChanged-->> 一级页面：net change： curNet isWiFi ? " + flagOn);
            }
            if (flagOn) {
                if (videoPlayer.isError() || videoPlayer.isStopped() || videoPlayer.isAdInProgress() || videoPlayer.isBuffering()) {
                    if (videoPlayer.isError()) {
                        videoPlayer.start();
                    } else {
                        videoPlayer.stop();
                    }
                }
            } else {
                if (AppEnv.isDebuggable()) {
                    AdLog.logInfo("ssp_cy_video video: xxx#onNetWorkChanged-->> onNetWorkChanged  allow ? " + AdUtils.getNoWifiPlay(getContext(), "allow"));
                }
                if (!AdUtils.getNoWifiPlay(getContext(), "allow")) {
                    if (playController != null) {
                        playController.onBufferingStart();
                    }
                } else {
                    AdUtils.showToast(getContext(), "已切换为移动网络播放");
                }
            }
        } else if (player == null) {
            if (flagOn) {
                if (videoPlayer.isError()) {
                    videoPlayer.start();
                }
            }
        } else {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_cy_video video: xxx#onNetWorkChanged-->> 一级页面：net change：player is not curPlayer ");
            }
        }
    }

    /**
     * Each action is handled once until shouldInterceptClick clears its latch. Both actions clear
     * isAutoClose, and the restart action also restores lifecycle handling and the controller's
     * loop state.
     */
    public class VideoRestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!restartHandled && "restart play video".equals(action)) {
                restartHandled = true;
                if (getAdData() != null) {
                    getAdData().isAutoClose = false;
                }
                // Unregistering first means the callbacks are registered once, not twice, if they
                // were still registered.
                if (!isContextGone() && getContext().getApplicationContext() != null) {
                    ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(NativeExpressAdM.this);
                    ((Activity) getContext()).getApplication().registerActivityLifecycleCallbacks(NativeExpressAdM.this);
                }
                // The "before_release" extra, false when absent, decides the controller's loop
                // state.
                boolean needPlay = intent.getBooleanExtra("before_release", false);
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_cy_video video: xxx#activity-->> restart play  needPlay " + needPlay);
                }
                if (playController != null) {
                    playController.onLoopChanged(needPlay);
                }
            } else if (!detailFlagReceived && "rest_video_detail_flag_action".equals(action)) {
                detailFlagReceived = true;
                if (getAdData() != null) {
                    getAdData().isAutoClose = false;
                }
            }

        }
    }

    /**
     * A feed slot fetches again when it holds no ad that can still be shown.
     */
    @Override
    public boolean shouldReload() {
        return !isLoaded();
    }
}
