/*
 * Runs one shared rewarded-video flow on the TTAdSdk API. createSplashLoader stores the listener
 * and position, then does one of three things: it loads a new ad, plays a cached one, or marks a
 * cached ad as pending until the splash closes. loadRewardVideo's listener keeps each loaded ad in
 * rewardVideoAd and wraps it in a one-hour CachedAd once it is cached. preload() is the
 * splash-closed signal: it plays a waiting ad, or sets screenClosed so the next loaded ad plays at
 * once. showRewardVideo posts the show to the main thread with a DownloadTracker and a
 * RewardInteraction, which share rewardEarned and adClosed.
 */
package ad.reward2;

import android.app.Activity;
import android.app.Application;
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
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;
import event.AdEventListener;
import ad.net.HttpClient;

public class CsjRewardManager implements AdProvider, Disposable {
    /**
     * Set by dispose() and cleared by createSplashLoader; isAvailable() returns it, and a true
     * value makes showRewardVideo return before posting the show.
     */
    public volatile boolean disposed = false;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    public static volatile CsjRewardManager instance;

    /**
     * Stays null when preloading is not supported for "csj" or the SDK manager is null;
     * createSplashLoader retries the setup before each use.
     */
    public TTAdNative mTTAdNative;

    /**
     * True when an ad is ready but must wait for preload(); set when an ad loads or when a valid
     * cached ad is requested before the splash closes, and cleared by showRewardVideo, onError and
     * dispose().
     */
    public volatile boolean pendingPlay;
    /**
     * Set by preload() when nothing could be played; a non-preload ad that loads afterwards is
     * shown at once, and createSplashLoader loads a fresh ad instead of using the cache.
     */
    public volatile boolean screenClosed;
    /**
     * True while a load request is in flight; while set, requestRewardVideo drops further preload
     * requests. Cleared on error or when the video is cached.
     */
    public boolean mIsLoaded;
    public AdEventListener callback;
    public String position;
    /**
     * Reset at each show and set by onRewardArrived; once true, download toasts stop and video-bar
     * clicks are reported as reward clicks.
     */
    public boolean rewardEarned;
    public boolean adClosed;

    public volatile DownloadTracker downloadListener;

    /**
     * Last loaded ad that was not shown straight away; onAdClose clears it only when it is the ad
     * that was just shown.
     */
    public volatile TTRewardVideoAd rewardVideoAd;

    /**
     * Holds the ad with its load time; createSplashLoader and preload() play from it only while
     * isValid() holds.
     */
    public volatile CachedAd cachedAd;

    public static class CachedAd {
        public TTRewardVideoAd rewardVideoAd;
        /**
         * Taken from elapsedRealtime, which keeps counting through device sleep and is not moved
         * by wall-clock changes.
         */
        public long loadTime;

        public CachedAd(TTRewardVideoAd rewardVideoAd) {
            this.rewardVideoAd = rewardVideoAd;
            this.loadTime = SystemClock.elapsedRealtime();
        }

        // 缓存一小时内有效
        public boolean isValid() {
            // The limit is 3,600,000 ms: an ad wrapped at 1,000 is still valid when checked at
            // 3,601,000 (difference exactly equal) and expired one millisecond later.
            return SystemClock.elapsedRealtime() - loadTime <= 60 * 60 * 1000L;
        }
    }

    public CsjRewardManager(Application cxt) {
        initAdNative(cxt);
    }

    private void initAdNative(Application cxt) {
        // Creates the native loader only once, and only when the gift-video config allows
        // preloading for "csj" with an empty position.
        if (cxt != null && mTTAdNative == null &&
                AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("csj", "")) {
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "穿山甲是否初始化成功 ttAdManager != null" + (ttAdManager != null));
            if (ttAdManager != null) {
                mTTAdNative = ttAdManager.createAdNative(cxt);
            }
        }
    }

    public static CsjRewardManager getInstance() {
        if (instance == null) {
            synchronized (CsjRewardManager.class) {
                if (instance == null) {
                    instance = new CsjRewardManager((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    private void loadRewardVideo(boolean isPreLoad, String slotId, Activity activity) {
        // mIsLoaded is set before the request so overlapping preload requests return early;
        // resetting screenClosed drops any earlier splash-close mark, so only a preload() after
        // this point makes the ad play on arrival.
        mIsLoaded = true;
        screenClosed = false;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // Captures the position at request time, so a later createSplashLoader call that
            // changes the field does not relabel this request's events.
            final String position = CsjRewardManager.this.position;

            @Override
            public void onError(int code, String msg) {
                // Clearing the in-flight, pending and splash flags lets the next request start
                // from a clean state.
                mIsLoaded = false;
                if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " code: " + code + " msg " + msg + " from csj");
                if (callback != null) {
                    callback.onAdError(isPreLoad, "csj", position, code, msg);
                }
                screenClosed = false;
                pendingPlay = false;
            }

            @Override
            public void onRewardVideoCached() {
                if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " onRewardVideoCached  from csj");
                if (callback != null) {
                    callback.onAdCached("csj", position);
                }
                // Caching ends the in-flight state, so later preload requests are allowed again.
                mIsLoaded = false;

                // Wraps the field written by onRewardVideoAdLoad, not an argument, and restarts the
                // one-hour window.
                if (rewardVideoAd != null) {
                    cachedAd = new CachedAd(rewardVideoAd);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " onRewardVideoCached  from csj");
                if (callback != null) {
                    callback.onAdCached("csj", position);
                }
                mIsLoaded = false;

                if (rewardVideoAd != null) {
                    cachedAd = new CachedAd(rewardVideoAd);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from csj");
                // Set even when the ad is shown at once below; showRewardVideo then clears it
                // again.
                pendingPlay = true;

                // Plays immediately only for a non-preload request whose splash has already
                // closed; otherwise the ad is stored for preload() to play.
                if (!isPreLoad && activity != null && screenClosed) {
                    LOG.E("ssp_reward_video_report", "开屏弹窗关闭 请求广告");
                    showRewardVideo(activity, position, ad);
                } else {
                    rewardVideoAd = ad;
                }
                if (callback != null) {
                    callback.onAdLoaded("csj", position);
                }
            }
        });
    }

    private void showRewardVideo(Activity activity, String position, TTRewardVideoAd ad) {
        // The flags are cleared before the disposed check, so even an abandoned show leaves no
        // pending play behind.
        pendingPlay = false;
        screenClosed = false;
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        // The show and the onAdShow callback run later on the MainThread2 handler, after this
        // method has returned.
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    return;
                }

                // Per-show flags, read by DownloadTracker and RewardInteraction.
                rewardEarned = false;
                adClosed = false;

                //设置下载监听
                ad.setShowDownLoadBar(true);
                // A new tracker per show, so its downloading state starts false for each ad.
                downloadListener = new DownloadTracker();
                ad.setDownloadListener(downloadListener);

                //设置广告互动监听回调
                RewardInteraction interaction = new RewardInteraction(position);
                // Lets onAdClose tell whether rewardVideoAd still refers to this ad or to a newer
                // one loaded meanwhile.
                interaction.shownAd = ad;
                ad.setRewardAdInteractionListener(interaction);

                //在获取到广告后展示
                ad.showRewardVideoAd(activity);

                if (callback != null) {
                    callback.onAdShow("csj", position);
                }
            }
        });
    }

    /**
     * Shows a toast only on a change between downloading and not downloading, and only while no
     * reward has arrived and the ad is still open.
     */
    public class DownloadTracker implements TTAppDownloadListener {
        public boolean downloading;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewardEarned) return;
            // Progress callbacks repeat; the downloading flag limits the toast to one per start,
            // e.g. active, active, paused gives one "downloading" and one "paused" toast.
            if (!downloading) {
                downloading = true;
                if (!adClosed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载中，点击下载区域暂停 ");
                }
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewardEarned) return;
            if (downloading) {
                downloading = false;
                if (!adClosed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载暂停，点击下载区域继续 ");
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewardEarned) return;
            if (downloading) {
                downloading = false;
                if (!adClosed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载失败，点击下载区域重新下载 ");
                }
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }

    public class RewardInteraction implements TTRewardVideoAd.RewardAdInteractionListener {
        public String position;
        public TTRewardVideoAd shownAd;

        public RewardInteraction(String position) {
            this.position = position;
        }

        @Override
        public void onAdShow() {
            if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", "onAdShow  from csj position " + position);
        }

        public void onAdVideoBarClick() {
            if (callback != null) {
                // A click before the reward arrives reports onAdClick; a click after it reports
                // onRewardAdClick with true.
                if (rewardEarned) {
                    callback.onRewardAdClick("csj", position, true);
                } else {
                    callback.onAdClick("csj", position);
                }
            }
        }

        @Override
        public void onAdClose() {
            // The cache is always cleared on close, so a shown ad cannot be replayed from it.
            cachedAd = null;
            // Identity check: if a newer ad loaded while this one was playing, that newer ad stays
            // in rewardVideoAd.
            if (rewardVideoAd == shownAd) {
                rewardVideoAd = null;
            }
            adClosed = true;
            if (callback != null) {
                callback.onAdClose("csj", position, false);
            }
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            // Only a toast; no error event reaches the callback.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " onRewardVerify  from csj");
            // onReward is sent only when the SDK reports the reward as verified.
            if (rewardVerify && callback != null) {
                callback.onReward("csj", position);
            }
        }

        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " onRewardVerify 新  from csj");
            onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }

        public void onRewardArrived(boolean rewardVerify, int rewardType, android.os.Bundle extraInfo) {
            // Sets rewardEarned and sends onAdComplete without checking rewardVerify.
            rewardEarned = true;
            if (callback != null) {
                callback.onAdComplete("csj", position);
            }
        }
    }

    public void requestRewardVideo(Activity activity, String slotId, boolean isPreLoad) {
        // && binds tighter than ||, so this returns only for preload requests, either while a load
        // is in flight or when preloading is not supported; a non-preload request always loads.
        if (mIsLoaded && isPreLoad || (isPreLoad && !AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("csj", position))) {
            return;
        } else {
            loadRewardVideo(isPreLoad, slotId, activity);
        }
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        this.disposed = true;
        this.pendingPlay = false;
        this.screenClosed = false;
        if (callback != null) {
            callback.onDispose("csj", position);
        }
    }

    /**
     * Called when the splash closes. If an ad is waiting and its cache is still valid it plays
     * now. Otherwise screenClosed tells onRewardVideoAdLoad to play as soon as an ad arrives.
     */
    @Override
    public void preload(Activity activity, String slotId) {
        LOG.E("ssp_reward_video_report", "preLoadedVideo" + slotId + " from csj");

        // Wraps a loaded ad that is not cached yet. The same ad is not wrapped again, so its
        // one-hour window is not restarted.
        if (rewardVideoAd != null && (cachedAd == null || cachedAd.rewardVideoAd != rewardVideoAd)) {
            cachedAd = new CachedAd(rewardVideoAd);
        }

        // Plays now only if an ad is waiting and is under an hour old; an expired ad leaves
        // screenClosed set so the next load plays instead.
        if (pendingPlay && cachedAd != null && cachedAd.isValid()) {
            LOG.E("ssp_reward_video_report", "预加载完成 即将播放视频");
            showRewardVideo(activity, position, cachedAd.rewardVideoAd);
        } else {
            LOG.E("ssp_reward_video_report", "预加载未完成，开屏弹窗关闭");
            screenClosed = true;
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String slotId, AdEventListener listener) {
        return createSplashLoader(activity, false, position, slotId, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean isPreLoad, String position, String slotId, AdEventListener listener) {
        // Clears any earlier dispose so this new request can show again.
        disposed = false;

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态" +
                    "\n\tactivity == null ?" + (activity == null) +
                    "\n\tmTTAdNative == null ?" + (mTTAdNative == null) +
                    "\n\tposition = " + position +
                    "\n\tcodeId = " + slotId +
                    "\n\tisPreLoad = " + isPreLoad);
        }
        // A null activity or a loader that still cannot be created is reported as error code
        // 10000, and null is returned.
        if (activity == null) {
            if (listener != null) {
                listener.onAdError(isPreLoad, "csj", position, 10000, "参数错误");
            }
            return null;
        }
        if (mTTAdNative == null) {
            initAdNative((Application) AdRuntime.getContext());
            if (mTTAdNative == null) {
                if (listener != null) {
                    listener.onAdError(isPreLoad, "csj", position, 10000, "参数错误");
                }
                return null;
            }
        }
        // The singleton keeps one listener and position, so each call replaces the previous
        // caller's.
        callback = listener;
        this.position = position;

        // A valid cached ad requested while the splash is still open is not shown yet; pendingPlay
        // lets preload() play it later.
        if (cachedAd != null && cachedAd.isValid() && !isPreLoad && !screenClosed) {
            if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " 缓存有效，但开屏未关闭暂不开视频  position " + position + " from csj codeId " + slotId);
            pendingPlay = true;
            return this;
        }

        // No cache, an expired cache, a preload request or a closed splash all lead to a new load.
        if (cachedAd == null || !cachedAd.isValid() || isPreLoad || screenClosed) {
            if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " 加载新视频...  position " + position + " from csj codeId " + slotId);
            requestRewardVideo(activity, slotId, isPreLoad);
        } else {
            if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", " 缓存有效，直接播放  position " + position + " from csj codeId " + slotId);
            showRewardVideo(activity, position, cachedAd.rewardVideoAd);
        }
        return this;
    }
}
