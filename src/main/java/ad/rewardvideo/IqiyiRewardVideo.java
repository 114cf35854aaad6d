/*
 * Keeps one lazily created iQiyi reward video provider that can preload an ad, hold it in
 * rewardVideoAd, and show it later. createSplashLoader() is the entry point. It resets disposed,
 * checks the activity and SDK factory, and stores the callback and position. Then it either shows
 * the held ad or calls requestAd(), which may skip a preload before loadAd() asks the SDK. On
 * load, loadAd() keeps the ad and shows it for a non-preload request; showAd() posts to the main
 * thread and attaches an InteractionListener that reports playback events. The listeners and
 * request paths all share callback, position, rewarded, closed, loading and rewardVideoAd.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyRewardVideoAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QyClientInfo;
import com.mcto.sspsdk.QySdk;
import com.torbedor.utils.LOG;

import java.util.HashMap;

import ad.AdProvider;
import ad.Disposable;
import event.AdEventListener;
import ad.store.AdRuntime;
import broadcast.MainThreadRunner;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class IqiyiRewardVideo implements AdProvider, Disposable {
    /**
     * volatile so the double-checked locking in getInstance() publishes a fully built instance to
     * other threads.
     */
    public static volatile IqiyiRewardVideo instance;

    public IQYNative nativeAd;
    public IQyRewardVideoAd rewardVideoAd;
    public String position;
    public AdEventListener callback;
    /**
     * Read by isAvailable(). While it is true, showAd() returns without playing.
     * createSplashLoader() sets it back to false.
     */
    public volatile boolean disposed = false;

    public boolean rewarded;
    public boolean closed;
    public boolean loading;
    /**
     * Pairs an ad with the elapsedRealtime() at construction, a clock that keeps counting in deep
     * sleep and ignores wall-clock changes. isValid() allows 3,600,000 ms, one hour: an ad made at
     * 1,000 ms is valid through 3,601,000 ms and invalid from 3,601,001.
     */
    public static class CachedRewardAd {
        public IQyRewardVideoAd ad;
        public long loadTime;

        public CachedRewardAd(IQyRewardVideoAd ad) {
            this.ad = ad;
            this.loadTime = SystemClock.elapsedRealtime();
        }

        public boolean isValid() {
            // 缓存一小时内有效
            return (SystemClock.elapsedRealtime() - loadTime) <= 3600000L;
        }
    }


    public IqiyiRewardVideo(Application application) {
        initNative(application);
    }

    private void initNative(Application application){
        QyClient adClient = QySdk.getAdClient();
        // Returns early when a factory already exists, so repeat calls from createSplashLoader()
        // don't rebuild it.
        if (application == null || nativeAd != null || adClient == null) {
            return;
        }
        if (adClient == null) {
            return;
        }
        QyClientInfo clientInfo = QyClientInfo.newQyAdsClientInfo().build();
        // 为ssp client设置请求信息
        adClient.setClientInfo(clientInfo);

        // 创建广告合作商请求工厂
        nativeAd = adClient.createAdNative(application);
    }

    public static IqiyiRewardVideo getInstance() {
        if (instance == null) {
            synchronized (IqiyiRewardVideo.class) {
                if (instance == null) {
                    // The stored context must be an Application, or this cast throws
                    // ClassCastException.
                    instance = new IqiyiRewardVideo((Application) AdRuntime.getContext());
                }
            }
        }
        return instance;
    }


    /**
     * requestAd skips preloads while loading is true. The shown listener clears it on error and on load.
     */
    private void loadAd(final boolean isPreLoad, final String codeId, final Activity act) {
        loading = true;

        if (nativeAd == null || act == null) {
            return;
        }

        QyAdSlot qyAdSlot = QyAdSlot.newQyAwardAdSlot().codeId(codeId).rewardVideoAdOrientation(1).build();
        // 加载广告
        nativeAd.loadRewardVideoAd(qyAdSlot, new IQYNative.RewardVideoAdListener() {
            public void onError(int code) {
                loading = false;
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + " msg  from aiqiyi");
                }
                if (callback != null) {
                    callback.onAdLoadFailed(isPreLoad, "aiqiyi", position, code, "激励视频加载失败");
                }
            }

            @Override
            public void onRewardVideoAdLoad(IQyRewardVideoAd ad) {
                loading = false;
                // The ad stays held after showing starts, until the listener's onAdClose() clears
                // it. While it is non-null, a non-preload createSplashLoader() shows it instead of
                // loading another.
                rewardVideoAd = ad;

                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from csj");
                }

                if (!isPreLoad && act != null) {
                    // Uses the position field, which is the position set by the latest
                    // createSplashLoader(), not one captured at request time.
                    showAd(act, position, rewardVideoAd);
                }


                if (callback != null) {
                    callback.onAdLoaded("aiqiyi", position);
                }
            }
        });
    }

    private void showAd(final Activity act, final String position, final IQyRewardVideoAd rewardVideoAd) {
        // isAvailable() returns disposed, so after dispose() nothing is posted until
        // createSplashLoader() clears the flag.
        if (isAvailable()) {
            LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");

            return;
        }

        MainThreadRunner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd == null) {
                    return;
                }
                rewarded = false;
                closed = false;
                rewardVideoAd.setRewardVideoAdInteractionListener(new InteractionListener(position));
                rewardVideoAd.showRewardVideoAd(act);
                if (callback != null) {
                    callback.onAdShow("aiqiyi", position);
                }
            }
        });
    }

    /**
     * 外部调用此方法请求广告
     *
     * @param codeId 广告位id
     */
    public void requestAd(final Activity act, final String codeId, final boolean isPreLoad) {
        // A preload is dropped while a load is in flight, or when the host's gift-video config
        // does not allow preloading for "aiqiyi" at the current position. A non-preload request
        // always reaches loadAd().
        if ((loading && isPreLoad) || isPreLoad && !AdRuntime.getHost().getAdConfig().getGiftVideoConfig().isSupportPreload("aiqiyi", position)) {
            return;
        }
        loadAd(isPreLoad, codeId, act);
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        disposed = true;
        AdEventListener cb = callback;
        String pos = position;
        if (cb != null) {
            cb.onDisposed("aiqiyi", pos);
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String codeId, AdEventListener callback) {
        // Normal requests take the same path with isPreLoad false, so they show a held ad, or load
        // one and then show it.
        return createSplashLoader(activity, false, position, codeId, callback);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean isPreLoad, String position, String codeId, AdEventListener callback) {
        disposed = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "展示广告所需参数状态" +
                    "\n\tactivity == null ?" + (activity == null) +
                    "\n\tmTTAdNative == null ?" + (rewardVideoAd == null) +
                    "\n\tposition = " + position +
                    "\n\tcodeId = " + codeId +
                    "\n\tisPreLoad = " + isPreLoad);
        }
        // Fails with code 10000 before the callback and position fields are written, so an earlier
        // request's listener stays in place.
        if (activity == null) {
            if (callback != null) {
                callback.onAdLoadFailed(isPreLoad, "aiqiyi", position, 10000, "参数错误");
            }
            return null;
        }

        if (nativeAd == null) {
            // A second attempt at building the factory, for the case where the SDK client was
            // absent when the singleton was built.
            initNative((Application) AdRuntime.getContext());
            if (nativeAd == null) {
                if (callback != null) {
                    callback.onAdLoadFailed(isPreLoad, "aiqiyi", position, 10000, "参数错误");
                }
                return null;
            }
        }

        this.callback = callback;
        this.position = position;

        //读取缓存
        if (rewardVideoAd != null && !isPreLoad) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 缓存有效，直接播放 " + " position " + position + " from csj codeId " + codeId);
            }

            showAd(activity, position, rewardVideoAd);
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " 加载新视频... " + " position " + position + " from csj codeId " + codeId);
            }
            requestAd(activity, codeId, isPreLoad);

        }
        // Returns the shared instance as the Disposable, so the caller's dispose() sets disposed
        // on the singleton.
        return this;
    }

    @Override
    public void preload(Activity activity, String position) {
    }

    /**
     * This listener has no once-only guards, so every click and every onAdShow is handled.
     */
    public class InteractionListener implements IQyRewardVideoAd.IAdInteractionListener {
        public String position;

        public InteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onAdClick() {
            // Reports onRewardedAdClick when a reward was earned earlier in this show, otherwise
            // onAdClick.
            if (callback != null) {
                if (rewarded) {
                    callback.onRewardedAdClick("aiqiyi", position, true);
                } else {
                    callback.onAdClick("aiqiyi", position);
                }
            }
        }

        @Override
        public void onAdClose() {
            // Clearing the held ad makes the next non-preload createSplashLoader() load a fresh
            // one.
            rewardVideoAd = null;
            closed = true;
            if (callback != null) {
                callback.onAdClose("aiqiyi", position, false);
            }
        }

        @Override
        public void onAdShow() {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow " + " from csj position " + position);
            }
        }


        @Override
        public void onVideoError(int i) {
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }


        @Override
        public void onRewardVerify(HashMap<String, Object> extra) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify " + " from aiqiyi");
            }
            if (callback != null) {
                callback.onRewardVerify("aiqiyi", position);
            }
        }

        //达到激励条件
        @Override
        public void onVideoComplete() {
            // Set before notifying, because onAdClick() reads it to choose between the two clicks.
            rewarded = true;
            if (callback != null) {
                callback.onRewardEarned("aiqiyi", position);
                callback.onPlayEnd("aiqiyi", position);
            }
        }

        @Override
        public void onAdNextShow() {
        }
    }
}
