/*
 * Loads and shows csj reward video ads through one shared instance from getInstance(), and reports
 * load, cache, show, click, reward, completion, close, error and disposal to an AdEventListener.
 * createSplashLoader() records the listener and position, then plays a still-valid cached ad or
 * calls loadIfNeeded(), which starts loadAd(). A non-preload request shows the ad as soon as it
 * loads; otherwise the ad becomes cachedAd once its video is cached, for up to an hour or until
 * its close clears it. Listener, position and the loading, rewarded and closed flags are shared by
 * every request, so the latest call decides where events go.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.torbedor.utils.LOG;

import ad.AdProvider;
import ad.Disposable;
import event.AdEventListener;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.net.HttpClient;

public class CsjRewardVideo implements AdProvider, Disposable {
    /**
     * Set by dispose() and cleared at the start of each createSplashLoader(); isAvailable()
     * returns it, and showAd() refuses to play while it is true.
     */
    private boolean disposed = false;

    public CsjRewardVideo(Application application) {
        initAdNative(application);
    }

    private void initAdNative(Application application) {
        // adNative is created only when the SDK reports a successful init and the config allows
        // csj preloading with an empty position; otherwise it stays null, and createSplashLoader()
        // repeats this check on each request.
        if (null != application && adNative == null && TTAdSdk.isInitSuccess() && AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("csj", "")) {
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "穿山甲是否初始化成功 ttAdManager != null" + (ttAdManager != null));
            }
            if (null!=ttAdManager) {
                adNative = ttAdManager.createAdNative(application);
            }
        }
    }

    private static volatile CsjRewardVideo instance;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to other threads, and the second null check stops two threads that both saw null from
     * building two instances. The context from AdRuntime must be an Application or the cast
     * throws.
     */
    public static CsjRewardVideo getInstance() {
        if (null == instance) {
            synchronized (CsjRewardVideo.class) {
                if (null == instance) {
                    instance = new CsjRewardVideo((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    private TTAdNative adNative;

    /**
     * True from loadAd() until the SDK reports an error or a cached video; loadIfNeeded() skips
     * preloads while it is set, but a non-preload request loads regardless.
     */
    private boolean loading;
    /**
     * Set by onVideoComplete() and reset on each show; once set, download toasts stop and bar
     * clicks count as ad clicks.
     */
    private boolean rewarded;
    /**
     * Set when the shown ad closes and reset on each show, so download toasts stop after a close.
     */
    private boolean closed;

    private AdEventListener listener;
    private String position;

    /**
     * Volatile because SDK callbacks write it while request calls read it; it holds at most one
     * ad, and a newly cached ad replaces it.
     */
    private volatile CachedAd cachedAd;

    private volatile DownloadListener downloadListener;

    private static class CachedAd {
        //缓存的广告
        TTRewardVideoAd ad;
        //缓存的时间戳
        private long cachedAt;

        CachedAd(TTRewardVideoAd ad) {
            this.ad = ad;
            this.cachedAt = SystemClock.elapsedRealtime();
        }

        /**
         * Uses elapsedRealtime, which wall-clock changes do not move. Example: cached at 5,000 ms,
         * still valid at 3,605,000 ms (difference 3,600,000), invalid one millisecond later.
         */
        boolean isValid() {
            // 缓存1小时
            long valid = 1000 * 60 * 60L;
            return SystemClock.elapsedRealtime() - cachedAt <= valid;
        }
    }

    private void loadAd(final boolean preload, String codeId, final Activity activity) {

        // Cleared by onError or onRewardVideoCached, not by onRewardVideoAdLoad, so preloads stay
        // blocked until the video itself is cached.
        loading = true;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // Copies the position at request time, so events of this load keep it even if a later
            // request changes the outer field; listener, by contrast, is read when each event
            // fires.
            private final String position = CsjRewardVideo.this.position;

            @Override
            public void onError(int code, String message) {
                loading = false;
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + ((" msg ")) + message + " from csj");
                }
                if (null != listener) {
                    listener.onError(preload, "csj", position, code, message);
                }
            }

            private volatile TTRewardVideoAd rewardAd;

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoCached  from csj");
                }

                if (null != listener) {
                    listener.onAdCached("csj", position);
                }

                loading = false;
                // Only an ad that onRewardVideoAdLoad() stored (preload, or no activity) becomes cachedAd. An ad
                // shown directly from onRewardVideoAdLoad() is never cached.
                if (null != rewardAd) {
                    cachedAd = new CachedAd(rewardAd);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }

            //视频广告素材加载到，如title,视频url等，不一定包含视频文件
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad " + " from csj");
                }
                // A non-preload request with an activity plays at once; otherwise the ad waits in
                // rewardAd until its video is cached.
                if (!preload && null != activity) {
                    showAd(activity, position, ttRewardVideoAd);
                } else {
                    rewardAd = ttRewardVideoAd;
                }
                // showAd() only posts the show, so the listener can receive onAdLoaded before
                // onAdShow.
                if (null != listener) {
                    listener.onAdLoaded("csj", position);
                }
            }
        });
    }

    private void showAd(final Activity activity, final String position, final TTRewardVideoAd ad) {
        // isAvailable() returns disposed, so a disposed loader drops the ad here; the check runs
        // before posting, so a dispose() after this point does not stop the show.
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        // The listener setup and the show run later, inside this Runnable posted through
        // HttpClient.MainThread2, not within this call.
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (null != ad) {
                    // Reset per show so the flags of an earlier ad neither mute this ad's toasts
                    // nor turn its bar clicks into ad clicks.
                    rewarded = false;
                    closed = false;
                    ad.setShowDownLoadBar(true);
                    // A new DownloadListener per show starts with downloading false.
                    ad.setDownloadListener(downloadListener = new DownloadListener());
                    InteractionListener interactionListener = new InteractionListener(position);
                    // Recorded so onAdClose() can tell whether the ad it closes is the one held in
                    // cachedAd.
                    interactionListener.shownAd = ad;
                    ad.setRewardAdInteractionListener(interactionListener);
                    ad.showRewardVideoAd(activity);
                    if (null != listener) {
                        // Reported right after showRewardVideoAd() is called; the SDK's own
                        // onAdShow callback below only logs.
                        listener.onAdShow("csj", position);
                    }
                }
            }
        });
    }

    /**
     * Toasts fire only when the downloading flag changes: the active toast once when a download
     * starts, the failed and paused toasts only if a download was active. Once the video
     * completed, the flag stops changing; once the ad closed, the flag still changes but no toast
     * shows.
     */
    private class DownloadListener implements TTAppDownloadListener {
        private boolean downloading;

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewarded) {
                return;
            }
            if (!downloading) {
                downloading = true;
                if (!closed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载中，点击下载区域暂停 ");
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewarded) {
                return;
            }
            if (downloading) {
                downloading = false;
                if (!closed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载失败，点击下载区域重新下载 ");
                }
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewarded) {
                return;
            }
            if (downloading) {
                downloading = false;
                if (!closed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载暂停，点击下载区域继续 ");
                }
            }
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }

    private class InteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
        private String position;
        private TTRewardVideoAd shownAd;

        InteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onAdClose() {
            // Clearing the cache here means a cached ad that has been shown is never replayed. A
            // different ad cached meanwhile, such as a fresh preload, is kept.
            CachedAd current = cachedAd;
            if (current != null && current.ad == shownAd) {
                cachedAd = null;
            }
            closed = true;
            if (null != listener) {
                listener.onAdClose("csj", position, false);
            }
        }

        @Override
        public void onAdShow() {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow " + " from csj position " + position);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (null != listener) {
                // Before the video completes, a bar click is reported as onAdBarClick; after
                // completion it counts as an ad click with true.
                if (rewarded) {
                    listener.onAdClick("csj", position, true);
                } else {
                    listener.onAdBarClick("csj", position);
                }
            }
        }

        // 广告奖励验证回调
        @Override
        public void onRewardVerify(boolean isRewardValid, int rewardAmout, String rewardName) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify " + " from csj");
            }
            if (isRewardValid && null != listener) {
                listener.onReward("csj", position);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify 新 " + " from csj");
            }
            // Delegates to onRewardVerify(boolean, int, String) so both reward callbacks report onRewardVerify the same way.
            onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }

        @Override
        public void onRewardArrived(boolean verify, int amount, Bundle bundle) {

        }

        @Override
        public void onSkippedVideo() {

        }

        // 广告播放完毕
        @Override
        public void onVideoComplete() {
            // Gates bar clicks and download toasts above until the next show resets it.
            rewarded = true;
            if (null != listener) {
                listener.onVideoComplete("csj", position);
            }
        }

        @Override
        public void onVideoError() {
            // Only shows a toast; no error event reaches the listener.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }
    }

    /**
     * Preloads are skipped while a load is running or when the config disallows csj preloading for
     * the current position field; non-preload requests always start loadAd().
     */
    public void loadIfNeeded(Activity activity, String codeId, boolean preload) {
        if ((loading && preload) || (preload && !AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("csj", position))) {
            return;
        }
        loadAd(preload, codeId, activity);
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        // Only sets the flag and notifies the listener; a cached ad and a load in progress are
        // kept.
        disposed = true;
        if (null != listener) {
            listener.onDisposed("csj", position);
        }
    }

    @Override
    public void preload(Activity activity, String codeId) {

    }

    @Override
    public Disposable createLoader(Activity activity, String sourceName, String codeId, AdEventListener listener) {
        // Always a non-preload request.
        return createSplashLoader(activity, false, sourceName, codeId, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean preload, String sourceName, String codeId, AdEventListener listener) {
        // Clears an earlier dispose() before anything else, so even a request that fails the
        // checks below re-enables the instance.
        disposed = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态\n\tactivity == null ?" + (activity == null) + "\n\tmTTAdNative == null ?" + (adNative == null) + "\n\tposition = " + sourceName + "\n\tcodeId = " + codeId + "\n\tisPreLoad = " + preload);
        }
        // Both failures report code 10000 to the caller's listener and return null without
        // touching the stored listener or position.
        if (null == activity) {
            if (listener != null) {
                listener.onError(preload, "csj", sourceName, 10000, "参数错误");
            }
            return null;
        }

        if (null == adNative) {
            initAdNative((Application) AdRuntime.getContext());
            if (null == adNative) {
                if (listener != null) {
                    listener.onError(preload, "csj", sourceName, 10000, "参数错误");
                }
                return null;
            }
        }
        // Replaces the listener and position of any earlier request, so callbacks of a load still
        // running now reach this listener.
        this.listener = listener;
        this.position = sourceName;

        //缓存有效
        if ((null != cachedAd && cachedAd.isValid()) && !preload) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 缓存有效，直接播放"+" position "+sourceName+" from csj codeId "+codeId);
            }
            //展示广告
            showAd(activity, sourceName, cachedAd.ad);
        } else {
            //加载视频
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 加载新视频...  position "+sourceName+" from csj codeId "+codeId);
            }
            // Preloads always come here and never consume the cache; an expired cachedAd is not
            // cleared but is replaced once a new load's video is cached.
            loadIfNeeded(activity, codeId, preload);
        }
        // Returns the shared instance as the Disposable, so disposing it affects every request.
        return this;
    }
}
