/*
 * Drives rewarded ads from the Klevin SDK through the same provider interface. createSplashLoader
 * resets state, stores the listener and position, and starts loadRewardAd for a non-preload
 * request. The load listener saves the ad. It shows the ad at once if preload() has already marked
 * the splash closed; otherwise loaded lets a later preload() show it. showRewardAd attaches a
 * listener that forwards show, click, reward, complete and close events to the stored callback as
 * "yky". dispose() sets the flag that isAvailable() reports, which stops a later show.
 */
package ad.reward2;

import android.app.Activity;
import android.app.Application;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.torbedor.utils.LOG;

import ad.AdProvider;
import ad.Disposable;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import event.AdEventListener;

public class KlevinRewardManager implements AdProvider, Disposable {
    /**
     * Set by dispose() and cleared by createSplashLoader; showRewardAd returns without showing
     * while it is true.
     */
    public volatile boolean disposed = false;

    public static volatile KlevinRewardManager instance;

    /**
     * Tells preload() that rewardAd holds an ad to play; set after a load and cleared by
     * showRewardAd, show errors, close, dispose() and each new loader call.
     */
    public volatile boolean loaded;
    /**
     * Set by preload() when no ad is ready yet, so the next loaded ad is shown as soon as it
     * arrives.
     */
    public volatile boolean screenClosed;
    public AdEventListener callback;
    public String position;
    public volatile RewardAd rewardAd;

    public KlevinRewardManager(Application cxt) {
    }

    public static KlevinRewardManager getInstance() {
        if (instance == null) {
            synchronized (KlevinRewardManager.class) {
                if (instance == null) {
                    instance = new KlevinRewardManager((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    private void loadRewardAd(final boolean preLoad, String slotId, final Activity activity) {

        // Integer.parseInt throws NumberFormatException for a non-numeric slotId before any
        // request is sent.
        RewardAdRequest request = new RewardAdRequest.Builder()
                .autoMute(false)                    // 是否开启自动静音
                .setRewardTime(30)                // 激励视频验证的观看时长
                .setPosId(Integer.parseInt(slotId))             // 广告位 ID
                .setAdCount(1).build();

        RewardAd.load(request, new RewardAd.RewardAdLoadListener() {            // 请求奖励激励数据并设置监听接口
            @Override
            public void onVideoPrepared(RewardAd ad) {
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_reward_video_report", "游可赢 loadTrue onFail : " + code + " msg : " + msg + " from yky");
                if (callback != null) {
                    // The error carries the preLoad flag given to loadRewardAd, with a fixed
                    // message in place of the SDK's.
                    callback.onAdError(preLoad, "yky", position, code, "播放错误");
                }
            }

            @Override
            public void onAdLoaded(RewardAd ad) {
                // 激励视频广告请求成功
                if (AppEnv.isDebuggable()) LOG.E("ssp_reward_video_report", "游可赢 onAdLoaded");
                if (callback != null) {
                    callback.onAdLoaded("yky", position);
                }
                // If preload() already marked the splash closed, the ad plays now; otherwise it
                // waits in rewardAd for the next preload().
                rewardAd = ad;
                if (screenClosed) {
                    showRewardAd(activity, position, ad);
                }
                loaded = true;
            }
        });
    }

    private void showRewardAd(Activity activity, final String position, RewardAd ad) {
        // The flags are cleared before the disposed check, so an abandoned show leaves nothing
        // pending.
        loaded = false;
        screenClosed = false;
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        ad.setListener(new RewardAd.RewardAdListener() {           // 设置激励视频交互监听器：RewardAdListener
            // One listener is created per show, so closeSent limits each show to a single
            // onAdClose.
            private boolean closeSent;

            @Override
            public void onAdShow() {
                if (callback != null) {
                    callback.onAdShow("yky", position);
                }
            }

            @Override
            public void onAdError(int code, String msg) {
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_reward_video_report", "游可赢 showAdTrue onFail : " + code + " msg : " + msg + " from yky");
                if (callback != null) {
                    // Uses the manager's current position field rather than the position this show
                    // was started with.
                    callback.onAdError(false, "yky", KlevinRewardManager.this.position, code, "播放错误");
                }
                screenClosed = false;
                loaded = false;
            }

            @Override
            public void onAdSkip() {
                if (callback != null && !closeSent) {
                    closeSent = true;
                    callback.onAdClose("yky", position, false);
                }
            }

            @Override
            public void onAdClosed() {
                if (callback != null && !closeSent) {
                    // onAdSkip() and onAdClosed() both send onAdClose, but only the first of them called for
                    // one show sends it to the callback.
                    closeSent = true;
                    callback.onAdClose("yky", position, false);
                }
                // The ad and flags are cleared on every close, whether or not the close event was
                // already sent by onAdSkip.
                rewardAd = null;
                screenClosed = false;
                loaded = false;
            }

            @Override
            public void onAdClick() {
                if (callback != null) {
                    callback.onRewardAdClick("yky", position, true);
                }
            }

            @Override
            public void onReward() {
                if (callback != null) {
                    callback.onReward("yky", position);
                }
            }

            @Override
            public void onVideoComplete() {
                if (callback != null) {
                    callback.onAdComplete("yky", position);
                }
            }
        });
        ad.show();//展示激励视频广告
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        this.disposed = true;
        this.loaded = false;
        this.screenClosed = false;
        if (callback != null) {
            callback.onDispose("yky", position);
        }
    }

    @Override
    public void preload(Activity activity, String slotId) {
        // Shows the stored ad if one has loaded; otherwise it marks the splash closed so
        // onAdLoaded shows the ad on arrival.
        if (loaded) {
            showRewardAd(activity, position, rewardAd);
            LOG.I("ssp_reward_video_report", "preLoadedVideo" + slotId + " from gdt");
        } else {
            screenClosed = true;
            LOG.I("ssp_reward_video_report", "mScreenClose" + slotId + " from gdt");
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String slotId, AdEventListener listener) {
        return createSplashLoader(activity, false, position, slotId, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, final boolean preLoad, String position, String slotId, AdEventListener listener) {
        // Every new loader call starts from a clean state, which also drops any splash-close mark
        // from an earlier request.
        loaded = false;
        screenClosed = false;
        disposed = false;

        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态" +
                    "\n\tactivity == null ?" + (activity == null) +
                    "\n\tposition = " + position +
                    "\n\tcodeId = " + slotId +
                    "\n\tisPreLoad = " + preLoad);
        }
        if (activity == null) {
            if (listener != null) {
                listener.onAdError(preLoad, "yky", position, 10000, "参数错误");
            }
            return null;
        }
        // Preload requests return null after the activity check, without storing the listener or
        // loading.
        if (preLoad) {
            return null;
        }
        callback = listener;
        this.position = position;
        // The request is always made as a non-preload one, since preload requests have already
        // returned.
        loadRewardAd(false, slotId, activity);
        return this;
    }
}
