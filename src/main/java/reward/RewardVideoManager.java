/*
 * Loads and shows one reward video at a time through KsAdSDK and reports each stage to an
 * AdEventListener. createSplashLoader resets the flags, stores the listener and position, and
 * starts a load; preload then either plays a loaded ad at once or sets pendingShow so the load
 * callback plays it on arrival. playAd posts the show to HttpClient.MainThread2 and attaches a
 * RewardInteractionListener that reports clicks, rewards and the close. dispose marks the manager
 * so later plays stop; state is kept in instance fields shared by all these steps.
 */
package reward;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.torbedor.utils.LOG;

import ad.AdProvider;
import ad.Disposable;
import event.AdEventListener;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

import java.util.List;

import ad.net.HttpClient;

public class RewardVideoManager implements AdProvider, Disposable {
    /**
     * Set when the load callback stores an ad; cleared by playAd, dispose and onPageDismiss.
     * preload plays immediately only while it is true.
     */
    public volatile boolean adLoaded;
    /**
     * Set by preload when no ad is ready yet, so the load callback shows the ad as soon as it
     * arrives.
     */
    public volatile boolean pendingShow;
    public volatile KsRewardVideoAd rewardAd;
    /**
     * Reset at each show; rewarded then becomes true only after onRewardVerify.
     */
    public boolean rewarded, closed;
    public AdEventListener listener;
    /**
     * Position of the current request; the load callbacks read this field when they fire, so a
     * newer createSplashLoader call changes what they report.
     */
    public String position;
    /**
     * True after dispose() until the next createSplashLoader; isAvailable() returns it, and playAd
     * stops while it is true.
     */
    public volatile boolean disposed = false;
    public static volatile RewardVideoManager instance;

    /**
     * Double-checked locking: the volatile instance field makes the object built inside the lock
     * visible to threads that skip the lock. The cast requires AdRuntime.getContext() to return an
     * Application, otherwise it throws ClassCastException.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }

    public RewardVideoManager(Application application) {
    }

    /**
     * Builds a KsScene from codeId via AdUtil.parseLongSafe and asks the SDK load manager for
     * reward videos. A null load manager is reported as error 10002 with no request made. On
     * success only the first ad in the list is kept; it plays right away when a show is already
     * pending and an activity was given, and onAdLoaded follows. A null or empty list is reported
     * as error -1.
     */
    private void requestAd(boolean preLoad, String codeId, final Activity activity) {
        long sceneId = AdUtil.parseLongSafe(codeId);
        KsScene scene = new KsScene.Builder(sceneId).build();
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        if (loadManager == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " code: " + 10002 + " msg " + "加载激励视频广告错误" + " from kuaishou");
            }
            if (listener != null) {
                listener.onAdError(preLoad, "kuaishou", position, 10002, "加载激励视频广告错误");
            }
            return;
        }
        loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {
            }

            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                if (list != null && list.size() > 0) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from kuaishou");
                    }
                    KsRewardVideoAd ad = list.get(0);
                    rewardAd = ad;
                    adLoaded = true;
                    // playAd clears adLoaded and pendingShow, so a later preload call waits for a
                    // new load instead of showing this ad again.
                    if (adLoaded && (activity != null) && pendingShow) {
                        playAd(activity, position, ad);
                    }
                    if (listener != null) {
                        listener.onAdLoaded("kuaishou", position);
                    }
                } else {
                    if (listener != null) {
                        listener.onAdError(preLoad, "kuaishou", position, -1, "list is null");
                    }
                }
            }

            public void onError(int error, String data) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + error + " msg " + data + " from kuaishou");
                }
                if (listener != null) {
                    listener.onAdError(preLoad, "kuaishou", position, error, data);
                }
            }
        });
    }

    /**
     * Flags are reset before the argument checks, so even a rejected call clears a pending show
     * and the disposed mark. A null activity reports error 10000 and returns null; preLoad returns
     * null without storing the listener or starting a load. Otherwise the listener and position
     * replace the previous ones, a load starts, and this is returned so the caller can dispose it.
     */
    @Override
    public Disposable createSplashLoader(final Activity activity, boolean preLoad, String position, final String codeId, AdEventListener listener) {
        disposed = false;
        pendingShow = false;
        adLoaded = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态" + "\n\t" + "activity == null ?" + (activity == null) + "\n\t" + "position = " + position + "\n\t" + "codeId = " + codeId + "\n\t" + "isPreLoad = " + preLoad);
        }
        if (activity == null) {
            if (listener != null) {
                listener.onAdError(preLoad, "kuaishou", position, 10000, "参数错误");
            }
            return null;
        }
        if (preLoad) {
            return null;
        }
        this.listener = listener;
        this.position = position;
        requestAd(false, codeId, activity);
        return this;
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String codeId, AdEventListener listener) {
        return createSplashLoader(activity, false, position, codeId, listener);
    }

    /**
     * Acts as the show request: with a loaded ad it plays now in the given activity at the stored
     * position; otherwise it sets pendingShow, and the ad then plays in the activity passed to
     * createSplashLoader when loading finishes.
     */
    @Override
    public void preload(Activity activity, String codeId) {
        if (adLoaded) {
            playAd(activity, position, rewardAd);
        } else {
            pendingShow = true;
        }
    }

    /**
     * Flags are cleared before the disposed check, so a disposed manager also drops the pending
     * show. The show is posted to HttpClient.MainThread2; a null ad is ignored there, otherwise
     * onAdShow is reported right after showRewardVideoAd is called.
     */
    private void playAd(final Activity activity, final String position, final KsRewardVideoAd ad) {
        adLoaded = false;
        pendingShow = false;
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
            return;
        }
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    return;
                }
                // Reset for each show so onAdClicked() reports only this show's reward.
                rewarded = false;
                closed = false;
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().build();
                ad.setRewardAdInteractionListener(new RewardInteractionListener(position));
                ad.showRewardVideoAd(activity, config);
                if (listener != null) {
                    listener.onAdShow("kuaishou", position);
                }
            }
        });
    }

    /**
     * Returns true once dispose() has run; playAd reads true as a signal to stop.
     */
    @Override
    public boolean isAvailable() {
        return disposed;
    }

    /**
     * Clears the load and pending flags so neither preload nor the load callback will show an ad,
     * then tells the listener. rewardAd and listener are kept; createSplashLoader clears disposed
     * again.
     */
    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        disposed = true;
        adLoaded = false;
        pendingShow = false;
        if (listener != null) {
            listener.onDispose("kuaishou", position);
        }
    }

    /**
     * One instance per show, carrying that show's position so its reports stay tied to it even
     * after the manager's position field changes.
     */
    public class RewardInteractionListener implements KsRewardVideoAd.RewardAdInteractionListener {
        public String position;

        public RewardInteractionListener(String position) {
            this.position = position;
        }

        public void onAdClicked() {
            if (listener != null) {
                // rewarded is set only in onRewardVerify(), so whether onRewardVerify() ran before onAdClicked() decides which report
                // is sent.
                if (rewarded) {
                    listener.onRewardedAdClick("kuaishou", position, true);
                } else {
                    listener.onAdClick("kuaishou", position);
                }
            }
        }

        /**
         * Reports the close with false as its third argument, then drops the ad and clears both
         * flags so the next show needs a new load.
         */
        public void onPageDismiss() {
            closed = true;
            if (listener != null) {
                listener.onAdClose("kuaishou", position, false);
            }
            rewardAd = null;
            pendingShow = false;
            adLoaded = false;
        }

        public void onRewardStepVerify(int i, int i1) {
        }

        public void onRewardVerify() {
            // Set before notifying so that onAdClicked() sees the reward.
            rewarded = true;
            // onRewardVerify and then onReward are both sent for one verification, in that order.
            if (listener != null) {
                listener.onRewardVerify("kuaishou", position);
            }
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify  from kuaishou");
            }
            if (listener != null) {
                listener.onReward("kuaishou", position);
            }
        }

        public void onVideoPlayEnd() {
        }

        /**
         * Only shows a toast; the listener gets no report for a playback failure.
         */
        public void onVideoPlayError(int i, int i1) {
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        public void onVideoPlayStart() {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow  from kuaishou position " + position);
            }
        }

        public void onVideoSkipToEnd(long l) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onVideoSkipToEnd  from kuaishou position " + position);
            }
        }
    }
}
