/*
 * Requests a reward ad from the Klevin SDK under the "yky" source and plays it as soon as it
 * loads, through a singleton that keeps the caller's listener and position in shared fields.
 * createSplashLoader() checks the activity and stores those fields, and loadRewardAd() builds the
 * request. The load callback then reports onAdLoaded and calls showRewardAd(), which attaches a
 * per-show listener and starts playback. dispose() sets a flag that makes a later showRewardAd()
 * return without playing.
 */
package ad.reward;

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

/**
 * 游可赢
 */
public class YkyRewardProvider implements AdProvider, Disposable {
    /**
     * Created lazily by getInstance() with double-checked locking; the cast there requires
     * AdRuntime.getContext() to be an Application.
     */
    public volatile static YkyRewardProvider instance;
    public AdEventListener listener;
    public String position;
    public volatile boolean disposed = false;

    public YkyRewardProvider(Application context) {
    }

    public static YkyRewardProvider getInstance() {
        if (instance == null) {
            synchronized (YkyRewardProvider.class) {
                if (instance == null) {
                    instance = new YkyRewardProvider((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 加载激励视频广告
     */
    private void loadRewardAd(final boolean isPreload, String adSlotId, final Activity activity) {
        RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
        // One ad per request, with sound, since autoMute is false.
        builder.autoMute(false)
                .setRewardTime(30)
                .setPosId(Integer.parseInt(adSlotId))
                .setAdCount(1);
        // onAdLoaded(RewardAd) sends onAdLoaded and shows at once. onAdLoaded(Object) forwards to onAdLoaded(RewardAd), so both routes behave the
        // same; onVideoPrepared() does nothing.
        RewardAd.load(builder.build(), new RewardAd.RewardAdLoadListener<RewardAd>() {
            @Override
            public void onAdLoaded(RewardAd ad) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", "游可赢 onAdLoaded");
                }
                if (listener != null) {
                    // onAdLoaded is sent at load time, before the disposed check in
                    // showRewardAd(), so a disposed request can still report a load that is never
                    // shown.
                    listener.onAdLoaded("yky", position);
                }
                showRewardAd(activity, position, ad);
            }

            @Override
            public void onVideoPrepared(RewardAd ad) {

            }

            @Override
            public void onAdLoaded(Object o) {
                RewardAd rewardAd = (RewardAd) o;
                onAdLoaded(rewardAd);
            }

            @Override
            public void onAdLoadError(int errorCode, String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", "游可赢 loadTrue " + "onFail : " + errorCode + " msg : " + msg + " from yky");
                }
                if (listener != null) {
                    // The SDK's error code is passed on, but its message is replaced by a fixed
                    // text.
                    listener.onAdError(isPreload, "yky", position, errorCode, "播放错误");
                }
            }
        });
    }

    private void showRewardAd(Activity activity, final String position, RewardAd ad) {
        // isAvailable() returns disposed. If dispose() ran before the ad arrived, the ad is loaded
        // but never shown, and no show or close event follows.
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        ad.setListener(new RewardAd.RewardAdListener() {
            private boolean closeSent = false;

            @Override
            public void onAdClick() {
                if (listener != null) {
                    // Every click counts as a reward click, whether or not onReward has fired.
                    listener.onRewardAdClick("yky", position, true);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null && !closeSent) {
                    closeSent = true;
                    listener.onAdClose("yky", position, false);
                }
            }

            @Override
            public void onAdError(int errorCode, String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", "游可赢 showAdTrue " + "onFail : " + errorCode + " msg : " + msg + " from " + "yky");
                }
                if (listener != null) {
                    // Uses the field rather than the parameter, so it reports the position of the
                    // latest createSplashLoader() call if one has happened since this show
                    // started.
                    listener.onAdError(false, "yky", YkyRewardProvider.this.position, errorCode, "播放错误");
                }
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow("yky", position);
                }
                // 广告显示
            }

            @Override
            public void onAdSkip() {
                // Shares closeSent with onAdClosed, so a skip followed by a close sends only one
                // onAdClose.
                if (listener != null && !closeSent) {
                    closeSent = true;
                    listener.onAdClose("yky", position, false);
                }
                // 广告关闭
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onReward("yky", position);
                }
                // 奖励下发
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete("yky", position);
                }
                // 视频播放完毕
            }
        });
        // show() comes after setListener, so this show's callbacks go through the listener above.
        ad.show();
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        // Only affects shows that have not started yet; a show already playing keeps sending
        // events to the stored listener.
        disposed = true;
        if (listener != null) {
            listener.onDispose("yky", position);
        }
    }

    @Override
    public void preload(Activity activity, String position) {

    }

    @Override
    public Disposable createLoader(Activity activity, String position, String appKey, AdEventListener listener) {
        // Delegates as a non-preload request, so with a non-null activity it always loads and
        // shows.
        return createSplashLoader(activity, false, position, appKey, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean isPreLoad, String position, String appKey, AdEventListener listener) {
        // Cleared first, even when the call then fails on a null activity.
        disposed = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态"
                    + "\n\tactivity == null ?" + (activity == null)
                    + "\n\tposition = " + position
                    + "\n\tcodeId = " + appKey
                    + "\n\tisPreLoad = " + isPreLoad);
        }
        if (activity == null) {
            String msg = "参数错误";
            if (listener != null) {
                // A null activity is reported with code 10000; the listener is not stored, so
                // later callbacks go to the previous one.
                listener.onAdError(isPreLoad, "yky", position, 10000, msg);
            }
            return null;
        }
        // A preload request returns null without storing the listener or loading anything.
        if (isPreLoad) {
            return null;
        }
        this.listener = listener;
        this.position = position;
        loadRewardAd(false, appKey, activity);
        // Returns the singleton as the Disposable, so disposing it affects every caller that
        // shares the instance.
        return this;
    }
}
