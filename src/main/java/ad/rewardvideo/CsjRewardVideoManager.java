/*
 * Provides csj reward videos through a lazily created process-wide singleton that loads, caches
 * and shows TTRewardVideoAd objects and reports their events to one AdEventListener.
 * createSplashLoader checks the activity and TTAdNative, then stores the listener and position;
 * createLoader delegates to it. It then shows a valid cached ad or calls requestAd, which may skip
 * preloads. loadVideo's callbacks either show a new ad at once or keep it as cachedAd once cached.
 * showAd posts to the main thread, resets rewarded and closed, and attaches fresh interaction and
 * download listeners that read those shared flags.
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
import broadcast.MainThreadRunner;

/**
 * 穿山甲激励视频
 */
public class CsjRewardVideoManager implements AdProvider, Disposable {

    /**
     * Position from the latest createSplashLoader call; load callbacks and interaction listeners
     * copy it when created, so a later call does not change what an earlier load reports.
     */
    public String position;
    /**
     * Created only when the SDK reports successful init and csj preload is supported; while null,
     * createSplashLoader retries setup and then reports an error.
     */
    public TTAdNative adNative;
    public boolean adLoading;
    /**
     * Set only after the SDK reports the ad cached following a preload or activity-less load. Each
     * later cached load replaces it, and it is cleared when the cached ad itself is shown and closes.
     */
    public volatile CachedAd cachedAd;
    /**
     * Both are reset at the start of every show. rewarded is set in onVideoComplete() and closed in the
     * interaction listener's onAdClose(). Download toasts and click reporting read them.
     */
    public boolean rewarded, closed;
    /**
     * Replaced on each successful createSplashLoader; callbacks read this field when they fire, so
     * events from an earlier load go to the newest listener.
     */
    public AdEventListener listener;
    public volatile AppDownloadListener2 downloadListener;

    /**
     * Set by dispose() and cleared at the start of createSplashLoader; showAd checks it through
     * isAvailable().
     */
    public volatile boolean disposed = false;

    /**
     * Volatile so the unlocked read in getInstance() sees a fully built instance.
     */
    public static volatile CsjRewardVideoManager INSTANCE = null;

    public CsjRewardVideoManager(Application application) {
        initAdNative(application);
    }

    private void initAdNative(Application application) {
        // If any condition fails, adNative stays null; preload support is checked here with an
        // empty position rather than a real one.
        if (application != null && adNative == null && TTAdSdk.isInitSuccess()
                && AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("csj", "")) {
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "穿山甲是否初始化成功 ttAdManager != null" + (ttAdManager != null));
            }
            if (ttAdManager != null) {
                //创建TTAdNative对象
                adNative = ttAdManager.createAdNative(application);
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while INSTANCE is null, and the second check
     * stops two threads from each building an instance.
     */
    public static CsjRewardVideoManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CsjRewardVideoManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CsjRewardVideoManager((Application) AdRuntime.getContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Starts one SDK reward-video request. A non-preload request with an activity plays the ad as
     * soon as it loads; otherwise the ad is held until the cached callback turns it into cachedAd.
     */
    private void loadVideo(boolean preload, String codeId, Activity activity) {
        // Cleared only in onError() and onRewardVideoCached() below. While it is true, requestAd drops preload requests.
        adLoading = true;
        // Image size, deep-link support, media extra and orientation are passed to the SDK as
        // given.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            // Copied when the request starts, so this load reports the position it was made for
            // even if createSplashLoader runs again meanwhile.
            public final String position = CsjRewardVideoManager.this.position;
            // Set only for preloads or loads with a null activity; it carries the loaded ad from
            // onRewardVideoAdLoad to onRewardVideoCached.
            public volatile TTRewardVideoAd rewardVideoAd;

            @Override
            public void onError(int code, String msg) {
                // Clearing the flag on failure means the next preload is no longer dropped by
                // requestAd.
                adLoading = false;
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + " msg " + msg + " from csj");
                }
                if (listener != null) {
                    listener.onAdError(preload, "csj", position, code, msg);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from csj");
                }
                // With a null activity the ad cannot be shown, so it is kept even when preload is
                // false.
                if (preload || activity == null) {
                    rewardVideoAd = ttRewardVideoAd;
                } else {
                    showAd(activity, position, ttRewardVideoAd);
                }
                if (listener != null) {
                    listener.onAdLoaded("csj", position);
                }
            }

            @Override
            public void onRewardVideoCached() {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoCached  from csj");
                }
                if (listener != null) {
                    listener.onAdCached("csj", position);
                }
                adLoading = false;
                // A cache entry is made only if onRewardVideoAdLoad() stored the ad first, so an ad that was played
                // immediately is never cached.
                if (rewardVideoAd != null) {
                    cachedAd = new CachedAd(rewardVideoAd);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        });
    }

    /**
     * Stops before posting once dispose() has run, because isAvailable() returns the disposed
     * flag.
     */
    private void showAd(Activity activity, String position, TTRewardVideoAd ttRewardVideoAd) {
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        //在主线程展示广告
        MainThreadRunner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ttRewardVideoAd == null) {
                    return;
                }
                // Reset per show so toasts and click reports from an earlier ad do not carry over;
                // both are shared fields, so only the latest show's state survives.
                rewarded = false;
                closed = false;
                ttRewardVideoAd.setShowDownLoadBar(true);
                // A new download listener per show starts with downloading false; the field keeps
                // the latest one.
                ttRewardVideoAd.setDownloadListener(downloadListener = new AppDownloadListener2());
                RewardInteractionListener interactionListener = new RewardInteractionListener(position);
                // shownAd lets onAdClose clear cachedAd only when the ad that closed is the cached
                // one.
                interactionListener.shownAd = ttRewardVideoAd;
                ttRewardVideoAd.setRewardAdInteractionListener(interactionListener);
                ttRewardVideoAd.showRewardVideoAd(activity);
                // onAdShow is reported right after the show call; the SDK's own show callback in
                // RewardInteractionListener only logs.
                if (listener != null) {
                    listener.onAdShow("csj", position);
                }
            }
        });
    }

    public void requestAd(Activity activity, String codeId, boolean preload) {
        // Example: preload true while adLoading is true returns at once; preload false ignores
        // both adLoading and the preload setting and starts a new load.
        if ((adLoading && preload) || (preload && !AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("csj", position))) {
            return;
        }
        loadVideo(preload, codeId, activity);
    }

    /**
     * Pairs a loaded ad with the elapsedRealtime at caching; that clock keeps counting in deep
     * sleep and is unaffected by wall-clock changes.
     */
    public static class CachedAd {

        public long enterTime;
        public TTRewardVideoAd rewardVideoAd;

        public CachedAd(TTRewardVideoAd rewardVideoAd) {
            this.rewardVideoAd = rewardVideoAd;
            enterTime = SystemClock.elapsedRealtime();
        }

        // 缓存一小时内有效
        public boolean isValid() {
            // Example: cached at 1000 ms, it is still valid at 3601000 ms and invalid from 3601001
            // ms.
            return SystemClock.elapsedRealtime() - enterTime <= 3600000L;
        }
    }

    @Override
    public boolean isAvailable() {
        // Returns the disposed flag, so true means dispose() was called after the last
        // createSplashLoader.
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        disposed = true;
        AdEventListener l = listener;
        if (l != null) {
            l.onDispose("csj", position);
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String codeId, AdEventListener listener) {
        return createSplashLoader(activity, false, position, codeId, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean isPreLoad, String position, String codeId, AdEventListener listener) {
        // Cleared first so a new request can show again after an earlier dispose().
        disposed = false;

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report",
                    "展示广告所需参数状态" +
                            "\n\tactivity == null ?" + (activity == null) +
                            "\n\tmTTAdNative == null ?" + (adNative == null) +
                            "\n\tposition = " + position +
                            "\n\tcodeId = " + codeId +
                            "\n\tisPreLoad = " + isPreLoad);
        }
        // Both early exits report code 10000 to the passed listener without storing it, and return
        // null instead of a Disposable.
        if (activity == null) {
            if (listener != null) {
                listener.onAdError(isPreLoad, "csj", position, 10000, "参数错误");
            }
            return null;
        }
        if (adNative == null) {
            // Retries creation here, since the constructor may have run before the SDK finished
            // initializing.
            initAdNative((Application) AdRuntime.getContext());
            if (adNative == null) {
                if (listener != null) {
                    listener.onAdError(isPreLoad, "csj", position, 10000, "参数错误");
                }
                return null;
            }
        }

        this.listener = listener;
        this.position = position;

        // A cached ad is used only for a non-preload request; a preload goes to requestAd even
        // with a valid cache, and an expired entry is ignored rather than cleared.
        if (cachedAd != null && cachedAd.isValid() && !isPreLoad) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 缓存有效，直接播放  position " + position + " from csj codeId " + codeId);
            }
            showAd(activity, position, cachedAd.rewardVideoAd);
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 加载新视频...  position " + position + " from csj codeId " + codeId);
            }
            requestAd(activity, codeId, isPreLoad);
        }

        // Returns the shared singleton as the Disposable, so dispose() from any caller affects all
        // of them.
        return this;
    }

    @Override
    public void preload(Activity activity, String codeId) {

    }

    /**
     * One is created per show; position is fixed at that time, while listener, rewarded, closed
     * and cachedAd are the manager's shared fields.
     */
    public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        public String position;
        public TTRewardVideoAd shownAd;

        public RewardInteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onAdClose() {
            CachedAd current = cachedAd;
            // Identity comparison: a cached ad that differs from the one shown, such as a newer
            // load, is left in place.
            if (current != null && current.rewardVideoAd == shownAd) {
                cachedAd = null;
            }
            // Setting closed stops further download toasts from AppDownloadListener2.
            closed = true;
            if (listener != null) {
                listener.onAdClose("csj", position, false);
            }
        }

        @Override
        public void onAdShow() {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow  from csj position " + position);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (listener != null) {
                // Clicks after onVideoComplete() has set rewarded are reported apart from clicks during
                // playback.
                if (rewarded) {
                    listener.onAdClickAfterComplete("csj", position, true);
                } else {
                    listener.onAdClick("csj", position);
                }
            }
        }

        @Override
        public void onRewardArrived(boolean rewardVerify, int rewardAmount, Bundle extra) {

        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify  from csj");
            }
            // Only a verified reward is reported; a false rewardVerify produces no event.
            if (rewardVerify && listener != null) {
                listener.onReward("csj", position);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify 新  from csj");
            }
            // Both reward callbacks report the same way, through onRewardVerify(boolean, int, String).
            onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onVideoComplete() {
            rewarded = true;
            if (listener != null) {
                listener.onVideoComplete("csj", position);
            }
        }

        @Override
        public void onVideoError() {
            // Only a toast is shown; no error event reaches the listener.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

    }

    /**
     * downloading makes each toast fire once per state change. Example: active, active, paused
     * gives one downloading toast and then one paused toast. Nothing is shown once rewarded is
     * set, and toasts are suppressed after closed.
     */
    public class AppDownloadListener2 implements TTAppDownloadListener {
        public boolean downloading;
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
}
