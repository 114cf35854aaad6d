package ad.rewardvideo;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.torbedor.utils.LOG;

import java.util.List;

import ad.AdProvider;
import ad.Disposable;
import ad.listener.AdEventListener;
import ad.store.AdRuntime;
import broadcast.MainThreadRunner;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class KuaishouRewardAdManager implements AdProvider, Disposable {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    public static volatile KuaishouRewardAdManager instance;
    public String position;
    public AdEventListener callback;
    public boolean rewarded;
    public boolean pageDismissed;
    public volatile boolean disposed = false;

    /**
     * One shared instance serves every request, so callback, position, rewarded and pageDismissed
     * hold whatever the latest load or show set.
     */
    public static KuaishouRewardAdManager getInstance() {
        if (instance == null) {
            synchronized (KuaishouRewardAdManager.class) {
                if (instance == null) {
                    instance = new KuaishouRewardAdManager((Application) AdRuntime.getContext());
                }

            }
        }

        return instance;
    }

    /**
     * 加载快手广告
     *
     * @param isPreLoad 是否只预加载
     * @param adId      广告id
     */
    private void loadAd(final boolean isPreLoad, String adId, final Activity activity) {
        KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(adId)).build();
        final KsLoadManager loadManager = KsAdSDK.getLoadManager();
        // Without a load manager the request fails at once with code 10002 and no load listener is
        // registered.
        if (null == loadManager) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", " code: " + 10002 + " msg " + "加载激励视频广告错误" + " from " + "kuaishou");
            if (callback != null) {
                callback.onAdError(isPreLoad, "kuaishou", position, 10002
                        , "加载激励视频广告错误");
            }
            return;
        }
        loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_reward_video_report", " code: " + i + " msg " + s + " from kuaishou");
                if (callback != null) {
                    callback.onAdError(isPreLoad, "kuaishou", position, i, s);
                }
            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                // A null or empty list is reported as error -1 rather than ignored.
                if (null != list && list.size() > 0) {
                    if (AppEnv.isDebuggable())
                        LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from kuaishou");
                    // Only the first ad is used; any others in the list are dropped.
                    final KsRewardVideoAd ad = list.get(0);
                    // Preloads and calls without an activity only report onAdLoaded; nothing is
                    // played for them.
                    if (!isPreLoad && activity != null) {
                        playAd(activity, position, ad);
                    }
                    // Runs after playAd, but playAd only posts to the main thread, so onAdLoaded
                    // can reach the callback before the ad is shown.
                    if (callback != null) {
                        callback.onAdLoaded("kuaishou", position);
                    }
                } else {
                    if (callback != null) {
                        callback.onAdError(isPreLoad, "kuaishou", position, -1, "list is null");
                    }
                }
            }
        });
    }

    private void playAd(final Activity activity, final String position, final KsRewardVideoAd ad) {
        // isAvailable returns the disposed flag, so a dispose() before the ad arrives stops
        // playback here.
        if (this.isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        MainThreadRunner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    return;
                }
                // Reset for each show because the flags live on the shared instance and would
                // otherwise carry over from the previous ad.
                rewarded = false;
                pageDismissed = false;
                KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();
                // A new listener per show captures this show's position, so a later request that
                // overwrites the position field does not relabel these events.
                ad.setRewardAdInteractionListener(new PlaybackListener(position));
                ad.showRewardVideoAd(activity, videoPlayConfig);
                if (callback != null) {
                    callback.onAdShow("kuaishou", position);
                }
            }
        });
    }

    public class PlaybackListener implements KsRewardVideoAd.RewardAdInteractionListener {
        public String position;

        public PlaybackListener(String position) {
            this.position = position;
        }

        @Override
        public void onVideoSkipToEnd(long playDuration) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onVideoSkipToEnd  from kuaishou position " + position + " long l" + playDuration);
        }

        @Override
        public void onAdClicked() {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onAdClicked  from kuaishou position " + position);
            if (callback != null) {
                // Once d() has set rewarded, clicks go to onRewardedAdClick; every click is
                // forwarded, with no de-duplication.
                if (rewarded) {
                    callback.onRewardedAdClick("kuaishou", position, true);
                } else {
                    callback.onAdClick("kuaishou", position);
                }
            }
        }

        @Override
        public void onVideoPlayStart() {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onAdShow  from kuaishou position " + position);
        }

        @Override
        public void onPageDismiss() {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onPageDismiss  from kuaishou position " + position);
            pageDismissed = true;
            if (callback != null) {
                callback.onAdClose("kuaishou", position, false);
            }
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onVideoPlayError  from kuaishou position " + position + " i ：" + i + " i1" + i1);
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        @Override
        public void onVideoPlayEnd() {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onVideoPlayEnd  from kuaishou position " + position);
        }

        @Override
        public void onRewardStepVerify(int i, int i1) {

        }

        @Override
        public void onRewardVerify() {
            // Set first so later clicks in this show count as rewarded clicks; onRewardVerify
            // always precedes onReward.
            rewarded = true;
            if (callback != null) {
                callback.onRewardVerify("kuaishou", position);
            }
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", " onRewardVerify  from kuaishou");
            if (callback != null) {
                callback.onReward("kuaishou", position);
            }
        }
    }

    @Override
    public void preload(Activity activity, String adId) {

    }

    public KuaishouRewardAdManager(Application application) {

    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        // Only raises the flag. A load already in flight still completes and reports, but playAd
        // skips the show.
        disposed = true;
        if (this.callback != null)
            this.callback.onAdDispose("kuaishou", position);
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String adId, AdEventListener callback) {
        return createSplashLoader(activity, false, position, adId, callback);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean onlyPreload, String position, String adId, AdEventListener callback) {
        // Cleared on every new request so a dispose() from an earlier use does not block this one.
        disposed = false;
        if (AppEnv.isDebuggable())
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态\n\tactivity == null ?" + (activity == null) + "\n\tposition = " + position + "\n\tcodeId = " + adId + "\n\tisPreLoad = " + onlyPreload);
        if (activity == null) {
            if (callback != null) {
                callback.onAdError(onlyPreload, "kuaishou", position, 10000, "参数错误");
            }
            return null;
        }
        // preloading only is not handled here
        if (onlyPreload) {
            return null;
        }
        // Stored before loadAd because the load and playback listeners read these fields when they
        // fire.
        this.callback = callback;
        this.position = position;
        this.loadAd(false, adId, activity);
        // Returns the shared singleton, so disposing it affects whichever request is current.
        return this;
    }

}
