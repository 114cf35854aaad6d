/*
 * Shows a full-screen rewarded video ad built from an AdData passed in the launching Intent, and
 * plays it in a BlurVideoPlayer driven by a RewardVideoPlayController. Next to the video it shows
 * an icon, title, description and button panel. The controller calls back into this activity
 * through the VideoEventListener methods. Each callback reports its event through AdReporter, and
 * many also post an integer event code as a local broadcast so other code can follow the ad's
 * state. Clicks go to onShow, which starts an APK download through ApkDownloadService or opens the
 * ad's deep link. Lifecycle callbacks pause and resume the player through PlayerManager, register
 * and unregister with LocalListenerManager, and release the player in onDestroy.
 */
package com.torbedor.ireader.zyadsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.video.player.RewardVideoPlayController;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;
import com.torbedor.we.valueadded.ssp.core.view.FixRatioRoundImageView;
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService;
import com.torbedor.utils.LOG;

import ad.config2.KeyValue;
import ad.core.AdClickHandler;
import ad.core.AdDimens;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.image.ImageCache;
import ad.listener.LocalListenerManager;
import ad.model.AdData;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.AppUtils;

import adplayer.BlurVideoPlayer;
import adplayer.FirstFrameListener;
import adplayer.PlayerManager;
import adplayer.VideoEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import plugin.zhangyue.com.ad_core.R;

public class RewardVideoAdActivity extends Activity implements VideoEventListener, View.OnClickListener,
        LocalListenerManager.ListenerCallback {
    /**
     * Created in setupPlayer only when the ad data is valid, so it stays null otherwise; the
     * position and duration getters and onNetworkChanged check for that.
     */
    public VideoPlayer videoPlayer;
    /**
     * Read from the "adinfo" Intent extra in onCreate. Most callbacks read it without a null
     * check, so they rely on the player (and therefore its callbacks) existing only when it is
     * non-null.
     */
    public AdData adInfo;
    public RewardVideoPlayController playController;
    public FrameLayout playContainer;
    public LinearLayout downloadContainer;
    public FixRatioRoundImageView iconImage;
    public TextView titleText;
    public TextView descText;
    public Button downloadButton;
    /**
     * Set in onPause to whether the video was playing or preparing, and read in onResume to decide
     * whether to resume the player and report the resume.
     */
    public boolean resumeAfterPause;
    /**
     * Set by onBackPressed so the following onPause skips pausing and reporting; onResume clears
     * it again.
     */
    public boolean backPressed;
    /**
     * Copied from rewardVideo.clickFocus at the end of onCreate. "1" lets taps on the video and
     * the panel count as clicks, "2" only the panel, and any other value only the button.
     */
    public String adClickType;
    public String adType;
    public String bidId;

    /**
     * Static accessor so the anonymous listeners below can post a broadcast through the private
     * method.
     */
    public static void sendStatus(RewardVideoAdActivity activity, int eventType) {
        activity.sendStatusBroadcast(eventType);
    }

    /**
     * Every status event goes out as one local broadcast with a fixed action and an integer
     * "reward_video_event_type". The codes used here are 3 created, 4 first frame, 6 click, 7
     * complete, 8 close, 0 error, 5 timeout and 15 destroyed.
     */
    private void sendStatusBroadcast(int eventType) {
        Intent intent = new Intent();
        intent.setAction("reward_video_status_broadcast_action");
        intent.putExtra("reward_video_event_type", eventType);
        LocalBroadcastManager.getInstance(PluginRely.getAppContext()).sendBroadcast(intent);
    }

    public static AdData getAdInfo(RewardVideoAdActivity activity) {
        return activity.adInfo;
    }

    /**
     * Loads the icon asynchronously and sets it only if the icon view still exists; an empty URL
     * or a failed load leaves the view as it is.
     */
    private void loadIconImage(final String paramString) {
        if (!TextUtils.isEmpty(paramString))
            ImageCache.getInstance().loadImage(paramString, new ImageCache.Callback() {
                @Override
                public void onSuccess(String url, byte[] data, boolean fromMemory) {
                    if (data != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (getIconImage(RewardVideoAdActivity.this) != null) {
                            getIconImage(RewardVideoAdActivity.this).setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onError(String url, KeyValue msg) {
                }

                @Override
                public void onProgress(long progress) {
                    // Each image loader in this class forwards its load progress to
                    // reportVideoLength for this ad.
                    AdReporter.reportVideoLength(getAdInfo(RewardVideoAdActivity.this), progress);
                }
            });
    }

    /**
     * Same pattern as the icon loader, but the decoded bitmap is handed to the play controller as
     * the video cover.
     */
    private void loadCoverImage(final String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }
        ImageCache.getInstance().loadImage(coverUrl, new ImageCache.Callback() {
            @Override
            public void onSuccess(String url, byte[] data, boolean fromMemory) {
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (getPlayController(RewardVideoAdActivity.this) != null) {
                        getPlayController(RewardVideoAdActivity.this).setCoverBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onProgress(long progress) {
                AdReporter.reportVideoLength(getAdInfo(RewardVideoAdActivity.this), progress);
            }

            @Override
            public void onError(String url, KeyValue msg) {
            }
        });
    }

    public static RewardVideoPlayController getPlayController(RewardVideoAdActivity activity) {
        return activity.playController;
    }

    public static FixRatioRoundImageView getIconImage(RewardVideoAdActivity activity) {
        return activity.iconImage;
    }

    /**
     * Uses the host app's resources when they can be reached, else the activity's own.
     */
    @Override
    public Resources getResources() {
        // Calls getAppContext reflectively with a null receiver, which works only for a static
        // method. Any failure, such as a missing class or method, falls through to the activity's
        // own resources.
        try {
            Resources resources;
            Class<?> clazz;
            Method method;
            clazz = Class.forName("com.torbedor.iReader.plugin.PluginRely");
            method = clazz.getMethod("getAppContext");
            Object pluginRely = null;
            Context c = (Context) method.invoke(pluginRely);
            resources = c.getResources();
            return resources;
        } catch (Exception e) {
        }

        return super.getResources();
    }

    private void registerListener() {
        LocalListenerManager.getInstance(getApplicationContext()).register("RewardVideoAdActivity", this);
    }

    /**
     * The first-frame callback is where playback is treated as started: it broadcasts code 4 and
     * reports the start position through onVideoStart.
     */
    private VideoPlayer createVideoPlayer() {
        VideoPlayer videoPlayer = new BlurVideoPlayer(this);
        videoPlayer.setFirstFrameListener(new FirstFrameListener() {
            @Override
            public void onFirstFrame() {
                RewardVideoAdActivity.sendStatus(RewardVideoAdActivity.this, 4);
                onVideoStart();
            }
        });
        videoPlayer.setAspectMode(0);
        return videoPlayer;
    }

    private RewardVideoPlayController createPlayController() {
        RewardVideoPlayController playController = new RewardVideoPlayController(this);
        return playController;
    }

    /**
     * Returns 0 when there is no player, so pause, close and complete reports still run with zero
     * values on invalid ads.
     */
    private long getPlayPosition() {
        if (videoPlayer != null) {
            return videoPlayer.getCurrentPosition();
        }
        return 0;
    }

    private long getTotalDuration() {
        if (videoPlayer != null) {
            return videoPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Fills the panel from adInfo.rewardVideo. A missing title gets a fixed fallback text, and a
     * missing description hides that view. The button label depends on whether a downloadUrl
     * exists, which matches the branch onShow takes.
     */
    private void bindAdContent() {
        if (isAdInvalid()) {
            return;
        }
        // Clearing the backgrounds removes whatever the layout shows before real content is bound.
        titleText.setBackgroundDrawable(null);
        if (!TextUtils.isEmpty(adInfo.rewardVideo.title)) {
            titleText.setText(adInfo.rewardVideo.title);
        } else {
            titleText.setText("快来下载吧");
        }
        if (!TextUtils.isEmpty(adInfo.rewardVideo.iconUrl)) {
            iconImage.setBackgroundDrawable(null);
            loadIconImage(adInfo.rewardVideo.iconUrl);
        }
        if (!TextUtils.isEmpty(adInfo.rewardVideo.description)) {
            descText.setBackgroundDrawable(null);
            descText.setText(adInfo.rewardVideo.description);
        } else {
            descText.setVisibility(View.GONE);
        }
        String buttonText = "";
        if (TextUtils.isEmpty(adInfo.rewardVideo.downloadUrl)) {
            buttonText = "查看详情";
        } else {
            buttonText = "立即下载";
        }
        downloadButton.setText(buttonText);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Order matters here. The player view is added to the container first and the logo second, so
     * the logo is drawn above the video. The controller is fully configured and attached before
     * playIfNetworkAvailable starts it.
     */
    private void setupPlayer() {
        String videoUrl = adInfo.rewardVideo.videoUrl;
        String adInnerCover = adInfo.rewardVideo.coverUrl;
        String adFormLogo = adInfo.fromLogo;
        videoPlayer = createVideoPlayer();
        // -1 is MATCH_PARENT, so the player fills the container; -2 below is WRAP_CONTENT for the
        // logo.
        playContainer.addView(videoPlayer, new FrameLayout.LayoutParams(-1, -1));
        ImageView adLogoImg = new ImageView(this);
        adLogoImg.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) adLogoImg.getLayoutParams();
        // 85 is Gravity.BOTTOM (80) | Gravity.RIGHT (5), which pins the logo to the bottom-right
        // corner, inset by the margins.
        logoParams.gravity = 85;
        logoParams.bottomMargin = AdDimens.DEFAULT_SPACING;
        logoParams.rightMargin = AdDimens.DEFAULT_SPACING;
        playContainer.addView(adLogoImg);
        loadImageInto(adLogoImg, adFormLogo);
        playController = createPlayController();
        playController.onUrlSet(adInfo.rewardVideo.iconUrl);
        playController.setAdInfo(adInfo.rewardVideo);
        playController.setTitle(adInfo.allowFlowPlay);
        playController.setSkipVerifyRequired(adInfo.isFalseTouchRate);
        playController.setControlListener(this);
        // Lets the controller collapse the download panel through hideDownloadContainer.
        playController.setHideListener(new RewardVideoPlayController.HideListener() {
            @Override
            public void hide() {
                hideDownloadContainer();
            }
        });
        loadCoverImage(adInnerCover);
        videoPlayer.setPlayerType(111);
        videoPlayer.setVideoSource(videoUrl, false, false, null);
        videoPlayer.setController(playController);
        playIfNetworkAvailable();
    }

    private boolean isAdInvalid() {
        return adInfo == null || adInfo.rewardVideo == null;
    }

    /**
     * 在指定ImageView中加载并显示图片
     *
     * @param image    要显示图片的ImageView
     * @param imageUrl 图片的URL地址
     */
    private void loadImageInto(final ImageView image, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || image == null) {
            return;
        }
        ImageCache.getInstance().loadImage(imageUrl, new ImageCache.Callback() {
            @Override
            public void onSuccess(String url, byte[] data, boolean fromMemory) {
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (image != null) {
                        image.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onError(String url, KeyValue msg) {
            }

            @Override
            public void onProgress(long progress) {
                AdReporter.reportVideoLength(getAdInfo(RewardVideoAdActivity.this), progress);
            }
        });
    }

    /**
     * Playback starts only when a network is connected; otherwise the user just gets a toast, and
     * nothing retries here.
     */
    private void playIfNetworkAvailable() {
        if (AdUtils.isNetworkConnected(this)) {
            playController.onShow2();
        } else {
            AdUtils.showToast(
                    getApplicationContext(),
                    "请检查网络连接是否正常");
        }
    }

    /**
     * Precondition: adInfo.rewardVideo is non-null, as onShow checks before calling. Any previous
     * download URL list is replaced by exactly one entry, the rewardVideo downloadUrl. A missing
     * landingUrl gets a random "<uuid>.apk" value. The whole AdData goes to ApkDownloadService as
     * the "adinfo" extra, and any failure while starting the service is swallowed.
     */
    public void startApkDownload() {
        if (adInfo != null) {
            if (adInfo.dUrls != null) {
                adInfo.dUrls.clear();
            } else {
                adInfo.dUrls = new ArrayList<String>();
            }
            adInfo.dUrls.addAll(Collections.singletonList(adInfo.rewardVideo.downloadUrl));
            if (TextUtils.isEmpty(adInfo.landingUrl)) {
                adInfo.landingUrl = UUID.randomUUID() + ".apk";
            }
            try {
                if (getBaseContext() != null) {
                    Intent intent = new Intent(getBaseContext(), ApkDownloadService.class);
                    intent.putExtra("adinfo", adInfo);
                    getBaseContext().startService(intent);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The button always counts as a click; the two containers count only for the adClickType
        // values checked below.
        if (v == downloadButton) {
            LOG.D("ssp_api_reward_video", "api激励视频优化 onClick mBtnDownload");
            onShow();
        } else if (v == playContainer) {
            LOG.D("ssp_api_reward_video", "api激励视频优化 onClick mFlVideoPlayContainer : " + adClickType);
            if ("1".equals(adClickType)) {
                onShow();
            }
        } else if (v == downloadContainer) {
            LOG.D("ssp_api_reward_video", "api激励视频优化 onClick mLlDownloadContainer : " + adClickType);
            if ("1".equals(adClickType) || "2".equals(adClickType)) {
                onShow();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before setupPlayer and bindAdContent because both write into them.
        setContentView(R.layout.cy_reward_video_ad);
        playContainer = (FrameLayout) findViewById(R.id.cy_reward_video_play_container);
        playContainer.setOnClickListener(this);
        downloadContainer = (LinearLayout) findViewById(R.id.cy_reward_video_ll_download);
        downloadContainer.setOnClickListener(this);
        iconImage = (FixRatioRoundImageView) findViewById(R.id.cy_reward_video_iv_icon);
        titleText = (TextView) findViewById(R.id.cy_reward_video_tv_title);
        descText = (TextView) findViewById(R.id.cy_reward_video_tv_desc);
        downloadButton = (Button) findViewById(R.id.cy_reward_video_btn_download);
        iconImage.setCornerRadius(AdDimens.DEFAULT_SPACING);
        adInfo = (AdData) getIntent().getSerializableExtra("adinfo");
        adType = getIntent().getStringExtra("adType");
        bidId = getIntent().getStringExtra("bidId");
        // With missing ad data the screen stays unbound and no player is created, but the listener
        // registration, monitor and creative reports, and broadcast 3 below still happen.
        if (!isAdInvalid()) {
            setupPlayer();
            bindAdContent();
        }
        registerListener();
        AdReporter.reportMonitorUrls(adInfo, bidId);
        AdReporter.reportCreativeNotify(adInfo, adType);
        sendStatusBroadcast(3);
        if (adInfo != null && adInfo.rewardVideo != null) {
            adClickType = adInfo.rewardVideo.clickFocus;
        }
    }

    @Override
    public void onStop() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: ADActivity#activity-->> onStop ");
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#activity-->> onResume ");
        }

        // Only resumes if the video was playing or preparing when the activity last paused;
        // resetActivePlayer runs before resume reports it.
        if (resumeAfterPause) {
            PlayerManager.getInstance().resetActivePlayer();
            resume();
        }
        backPressed = false;
        registerListener();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#activity-->> onPause ");
        }
        // The player only exists when the ad data was valid in onCreate.
        if (!backPressed && videoPlayer != null) {
            resumeAfterPause = videoPlayer.isPlaying() || videoPlayer.isPreparing();
            // The player is always paused here, but the pause report is skipped once isSkipEnabled
            // is set, which close does before finishing.
            PlayerManager.getInstance().pauseActivePlayer();
            if (!adInfo.isSkipEnabled) {
                pause();
            }
        }
        unregisterListener();
        super.onPause();
    }

    @Override
    public void onRestart() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#activity-->> onRestart ");
        }

        super.onRestart();
    }

    @Override
    public void onDestroy() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#activity-->> onDestroy ");
        }

        // The listener is unregistered after super.onDestroy, and the final broadcast 15 goes out
        // even when no player was ever created.
        super.onDestroy();
        unregisterListener();
        PlayerManager.getInstance().releasePlayer(videoPlayer);
        sendStatusBroadcast(15);
    }

    private void unregisterListener() {
        // Uses the same key as registerListener; the listener is re-registered in each onResume
        // and dropped in each onPause.
        LocalListenerManager.getInstance(getApplicationContext()).unregister("RewardVideoAdActivity");
    }

    @Override
    public void onAdClick(View view, String url, String packageName, String deepLink, String landingUrl) {
    }

    @Override
    public void onExitFullScreen() {
        AdReporter.reportVideoExitFull(adInfo);
    }

    /**
     * Finishes the activity, so close, which calls this, ends the ad screen.
     */
    @Override
    public void onPrepared() {
        finish();
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
    }

    @Override
    public void pause() {
        LOG.D("BuryReportVideo", "暂停，当前播放时长 ： " + getPlayPosition() + " ， 总长 ： " + getTotalDuration());
        AdReporter.reportVideoPauseWithProgress(adInfo, getTotalDuration(), getPlayPosition(), false);
    }

    @Override
    public void resume() {
        AdReporter.reportVideoResume(adInfo);
    }

    /**
     * Marks skip as enabled before finishing, so the onPause triggered by finish does not also
     * send a pause report. Then it reports the close with duration and position and broadcasts 8.
     */
    @Override
    public void close() {
        LOG.D("BuryReportVideo", "播放关闭，当前播放时长 ： " + getPlayPosition() + " ， 总长 ： " + getTotalDuration());
        adInfo.isSkipEnabled = true;
        AdReporter
                .reportVideoCloseWithProgress(adInfo, getTotalDuration(), getPlayPosition());
        sendStatusBroadcast(8);
        onPrepared();
    }

    @Override
    public void skip() {
        AdReporter.reportVideoSkip(adInfo);
    }

    @Override
    public void complete() {
        LOG.D("BuryReportVideo", "播放完成，当前播放时长 ： " + getPlayPosition() + " ， 总长 ： " + getTotalDuration());
        AdReporter
                .reportVideoCompleteWithProgress(adInfo, getTotalDuration(), getPlayPosition());
        sendStatusBroadcast(7);
    }

    @Override
    public void error() {
        sendStatusBroadcast(0);
    }

    @Override
    public void onVideoStart() {
        AdReporter.reportVideoStart(adInfo, getPlayPosition());
    }

    @Override
    public void onReplay() {
        AdReporter.reportVideoCompleteAlt(adInfo);
    }

    @Override
    public void onMuteChanged(boolean isMute) {
        AdReporter.reportVideoMute(isMute, adInfo);
    }

    /**
     * Reports the percentage, then sets at most one band flag per call. isCompressed marks 25,
     * isCompleted marks 50 and isInteractable marks 75, and each is set only when that band's URL
     * list is non-empty. For example, 60 lands in the >=50 branch and sets only isCompleted. A
     * jump from 20 to 80 sets only isInteractable.
     */
    @Override
    public void onProgress(int progressPercent) {
        if (adInfo == null) {
            return;
        }
        // Reporting stops only once all three band flags are set.
        if (adInfo.isInteractable) {
            if (adInfo.isCompleted) {
                if (adInfo.isCompressed) {
                    return;
                }
            }
        }
        AdReporter.reportVideoProgress(progressPercent, adInfo, getPlayPosition());
        if (progressPercent >= 75) {
            if (!adInfo.isInteractable) {
                if (adInfo.videoThreeQuarterUrls != null && !adInfo.videoThreeQuarterUrls.isEmpty()) {
                    adInfo.isInteractable = true;
                }
            }
        } else if (progressPercent >= 50) {
            if (!adInfo.isCompleted) {
                if (adInfo.videoHalfUrls != null && !adInfo.videoHalfUrls.isEmpty()) {
                    adInfo.isCompleted = true;
                }
            }
        } else if (progressPercent >= 25) {
            if (!adInfo.isCompressed) {
                if (adInfo.videoQuarterUrls != null && !adInfo.videoQuarterUrls.isEmpty()) {
                    adInfo.isCompressed = true;
                }
            }
        }
    }

    @Override
    public void onTimeout() {
        sendStatusBroadcast(5);
    }

    /**
     * The click reports and broadcast 6 are sent before the validity check, so they go out even
     * for an ad without reward video data.
     */
    @Override
    public void onShow() {
        AdReporter.reportDownload(adInfo, bidId);
        AdReporter.reportCreativeAsync(adInfo, adType);
        sendStatusBroadcast(6);
        if (isAdInvalid()) {
            return;
        }
        // With no download URL, only the deep link is tried, and only when a host is available. If
        // openDeepLink returns false, the generic click handler takes over. With no deep link,
        // nothing more happens.
        if (TextUtils.isEmpty(adInfo.rewardVideo.downloadUrl)) {
            if (AdRuntime.getHost() == null) {
                return;
            }
            if (!TextUtils.isEmpty(adInfo.deepLink)) {
                if (!AppUtils.openDeepLink(getBaseContext(), adInfo.deepLink, "sdk",
                        adInfo.reqId, adInfo.isDlinkType2(), adInfo.targetType,
                        adInfo.sid, adInfo.acceptId)) {
                    AdClickHandler.handleAdClick(getBaseContext(), adInfo, false);
                }
            }
        } else {
            startApkDownload();
        }
    }

    @Override
    public void onDismiss() {
        AdReporter.reportVideoFull(adInfo);
    }

    /**
     * Does not call super, so the back key alone does not finish the activity; it only stops the
     * next onPause from pausing and reporting.
     */
    @Override
    public void onBackPressed() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#activity-->> onBackPressed ");
        }
        backPressed = true;
    }

    /**
     * The first skip tap when the ad asks for skip verification (see RewardVideoPlayController).
     * It is only logged here and not turned into an ad click; the next tap skips.
     */
    public void triggerMistouch() {
        LOG.D("ssp_api_reward_video", "RewardVideoAdActivity#triggerMistouch");
    }

    @Override
    public void onNetworkChanged() {
        // isFlagOn is read as Wi-Fi here.
        boolean isWIFI = AdUtils.isFlagOn(getBaseContext());
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#onNetWorkChanged -->>   isWIFI ? " + isWIFI);
        }
        if (AdUtils.isNetworkConnected(getBaseContext())) {
            if (!isWIFI) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logInfo("ssp_api_reward_video video: RewardVideoAdActivity#onNetWorkChanged -->>   allow ? "
                            + AdUtils.getNoWifiPlay(getBaseContext(), "reward_allow"));
                }
                // On a non-Wi-Fi connection, getNoWifiPlay for "reward_allow" decides the branch:
                // false tells the controller to start buffering, and true shows a data-usage
                // toast.
                if (!AdUtils.getNoWifiPlay(getBaseContext(), "reward_allow")) {
                    if (playController != null) {
                        playController.onBufferingStart();
                    }
                } else {
                    AdUtils.showToast(getBaseContext(), "当前为非Wi-Fi环境，请注意流量消耗");
                }
            } else {
                if (videoPlayer != null) {
                    videoPlayer.stop();
                }
            }
        } else {
            AdUtils.showToast(
                    getApplicationContext(),
                    "请检查网络连接是否正常");
        }
    }

    /**
     * Invoked through the controller's HideListener set up in setupPlayer; it is null-safe because
     * the view is bound in onCreate.
     */
    public void hideDownloadContainer() {
        if (downloadContainer != null) {
            downloadContainer.setVisibility(View.GONE);
        }
    }
}
