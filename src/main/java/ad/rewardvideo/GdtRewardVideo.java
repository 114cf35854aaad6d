/*
 * A process-wide singleton requests, caches and plays one GDT reward video at a time and relays
 * the SDK's lifecycle events to the caller's AdEventListener. Each showAd call takes one of three
 * paths: it plays an already loaded, valid and unshown ad, it ignores a preload while an ad is
 * ready or still loading, or it builds a fresh listener and RewardVideoAD and starts a load. The
 * fields videoLoaded, videoLoading, callback, position and needPreLoad are shared between showAd
 * and the SDK callbacks, and bindRequest rewrites them for each accepted request. Each listener
 * compares itself with adListener, so a superseded request neither fires onADLoad nor clears a
 * newer ad.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.text.TextUtils;

import ad.AdProvider;
import ad.Disposable;
import ad.config2.AdCfgBundle;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.utils.LOG;
import event.AdEventListener;

import java.util.Map;

public class GdtRewardVideo implements AdProvider, Disposable {
    private String codeId;
    private String position;
    /**
     * True when the current request should only load; onADLoad then skips showAD, and the value is
     * passed as the first argument of onAdError.
     */
    private boolean needPreLoad;
    private RewardVideoAD rewardVideoAD;
    private boolean videoLoaded;
    private boolean videoLoading;
    private AdEventListener callback;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile GdtRewardVideo instance;
    private RewardVideoADListener adListener;
    /**
     * Set by dispose and cleared by bindRequest; callbacks read it through isAvailable.
     */
    private volatile boolean disposed = false;

    /**
     * The lock is taken only while instance is still null, and the second check stops two racing
     * threads from each creating an instance.
     */
    public static GdtRewardVideo getInstance() {
        if (instance == null) {
            synchronized (GdtRewardVideo.class) {
                if (instance == null) {
                    instance = new GdtRewardVideo();
                }
            }
        }
        return instance;
    }

    /*是否是预加载*/
    private boolean isNeedPreLoad() {
        return needPreLoad;
    }

    /**
     * Returns null when the request is served from the cache, ignored, or rejected for an empty
     * codeId; it returns this only when a new load starts, so the caller can dispose only a
     * pending load.
     */
    public Disposable showAd(final Activity activity, boolean preLoad, final String position, final String appId, final String codeId, final AdEventListener listener) {
        this.codeId = codeId;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " ==== gdt showAd ====  needPreLoad " + preLoad + " position " + position + " appId " + appId + " codeId " + codeId + " isVideoLoaded " + videoLoaded
                    + " isVideoLoading " + videoLoading + " rewardVideoAD " + rewardVideoAD);
        }

        // Takes the cached path only for an ad that finished loading and has not been played yet.
        if (videoLoaded && rewardVideoAD != null && !rewardVideoAD.hasShown()) {
            AdCfgBundle.Root rootBean = AdRuntime.getHost().getRoot();
            if (rootBean != null) {
                int level = rootBean.level;
            }
            // An expired ad falls through to the fresh-load path below.
            if (rewardVideoAD.isValid()) {
                if (!preLoad) {
                    // The request is bound before showAD so that the playback callbacks report to
                    // this listener and position.
                    bindRequest(preLoad, position, listener);
                    rewardVideoAD.showAD();
                    if (AppEnv.isDebuggable()) {
                        LOG.I("ssp_reward_video_report", " 命中，直接播放  ad position: " + position + " from gdt");
                    }
                } else {
                    if (AppEnv.isDebuggable()) {
                        LOG.I("ssp_reward_video_report", "有已加载待看，忽略本次请求...  ad position: " + position + " from gdt");
                    }
                }
                // For a preload hitting a ready ad, nothing is rebound, so the earlier request's
                // callback still receives that ad's events.
                return null;
            }
        }

        // Cleared here so an invalid or already shown ad is never served again from the cache
        // path.
        videoLoaded = false;
        // A second preload while one is loading is dropped; a non-preload request instead replaces
        // the in-flight load.
        if (preLoad && rewardVideoAD != null && videoLoading) {
            if (AppEnv.isDebuggable()) {
                LOG.I("ssp_reward_video_report", "预加载进行中，忽略本次请求...  ad position: " + position + " from gdt");
            }
            return null;
        }
        // Bound before the codeId check so that dispatchError reports to the new listener.
        bindRequest(preLoad, position, listener);
        if (TextUtils.isEmpty(this.codeId)) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "参数错误... ad position: " + position + " from gdt codeId: " + this.codeId);
            }
            dispatchError("gdt", position, 10000, "参数错误");
            return null;
        }

        // A new listener instance per request; its identity serves as the request token checked by
        // onADLoad and releaseAd.
        adListener = new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                // A load superseded by a later showAd call is dropped.
                if (adListener != this) {
                    return;
                }
                // isAvailable returns the disposed flag, so true here means the caller disposed
                // this request before the load finished.
                if (GdtRewardVideo.this.isAvailable()) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
                    }
                    return;
                }
                // A non-preload request plays as soon as it loads; a preloaded ad waits for a
                // later showAd to take the cached path.
                if (!isNeedPreLoad()) {
                    if (rewardVideoAD != null) {
                        rewardVideoAD.showAD();
                    }
                }
                if (callback != null) {
                    callback.onAdLoaded("gdt", position);
                }
                videoLoaded = true;

                if (AppEnv.isDebuggable()) {
                    LOG.D("ssp_reward_video_report", " onADLoad  from gdt");
                }
            }

            @Override
            public void onVideoCached() {
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_reward_video_report", " onVideoCached  from gdt");
                }
                // videoLoading stays true from loadAD until the video is cached, so any preload in
                // that window is ignored.
                videoLoading = false;
            }

            @Override
            public void onADShow() {
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_reward_video_report", " onADShow  from gdt");
                }
                if (callback != null) {
                    callback.onAdShow("gdt", position);
                }
            }

            @Override
            public void onADExpose() {
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_reward_video_report", " onADExpose  from gdt");
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                reward();
            }

            @Override
            public void onADClick() {
                if (AppEnv.isDebuggable()) {
                    LOG.D("ssp_reward_video_report", " onADClick  from gdt");
                }
                if (callback != null) {
                    callback.onAdClick("gdt", position, true);
                }
            }

            public void reward() {
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_reward_video_report", " onReward  from gdt");
                }
                if (callback != null) {
                    callback.onReward("gdt", position);
                }
            }

            @Override
            public void onVideoComplete() {
                if (AppEnv.isDebuggable()) {
                    LOG.D("ssp_reward_video_report", " onVideoComplete  from gdt");
                }
                if (callback != null) {
                    callback.onVideoComplete("gdt", position);
                }
            }

            @Override
            public void onADClose() {
                if (AppEnv.isDebuggable()) {
                    LOG.D("ssp_reward_video_report", " onADClose  from gdt");
                }
                if (callback != null) {
                    callback.onAdClose("gdt", position);
                }
                if (callback != null) {
                    callback.onAdDismissed("gdt", position, false);
                }
                // releaseAd(this) nulls the shared ad only if no later request has replaced this
                // listener.
                resetFlags();
                releaseAd(this);
            }

            @Override
            public void onError(AdError adError) {
                // A loaded ad that fails is failing during playback, so the user sees a toast and
                // no onAdError is sent.
                if (videoLoaded) {
                    AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                } else {
                    // With a null adError, code -1 and an empty message reach dispatchError, which
                    // turns them into 10001.
                    int code = -1;
                    String msg = "";
                    if (adError != null) {
                        code = adError.getErrorCode();
                        msg = adError.getErrorMsg();
                    }
                    dispatchError("gdt", position, code, msg);
                }
                resetFlags();
                releaseAd(this);
            }
        };
        // Assigned before loadAD so that onADLoad can call showAD on it.
        rewardVideoAD = new RewardVideoAD(activity, codeId, adListener);

        rewardVideoAD.loadAD();
        videoLoading = true;

        return this;
    }

    /**
     * Nothing is reported when callback is null; for example, (-1, "") is sent as (10001, "播放错误").
     */
    private void dispatchError(String adSource, String position, int errorCode, String msg) {
        if (callback != null) {
            if (errorCode == -1) {
                errorCode = 10001;
                msg = "播放错误";
            }
            if (AppEnv.isDebuggable()) {
                LOG.D("ssp_reward_video_report", " onError " + " errorCode " + errorCode + " msg " + msg);
            }
            callback.onAdError(needPreLoad, adSource, position, errorCode, msg);
        }
    }

    private void resetFlags() {
        videoLoaded = false;
        videoLoading = false;
    }

    // Cleared for each accepted request, so a dispose from an earlier request does not block
    // this request's onADLoad.
    private void bindRequest(boolean preLoad, String position, AdEventListener listener) {
        this.disposed = false;
        this.needPreLoad = preLoad;
        callback = listener;
        this.position = position;
    }

    /**
     * Identity comparison lets a late close or error from an older ad leave the current ad in
     * place.
     */
    private void releaseAd(RewardVideoADListener owner) {
        if (adListener == owner) {
            rewardVideoAD = null;
            adListener = null;
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports the disposed flag, so true means disposed rather than ready.
        return this.disposed;
    }

    /**
     * Marks the current request disposed; a load that finishes afterwards is dropped in onADLoad.
     */
    @Override
    public void dispose() {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "set dispose");
        }
        this.disposed = true;
        if (this.callback != null) {
            this.callback.onDisposed("gdt", position);
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String position, String codeId, AdEventListener listener) {
        // Always a non-preload request, so the ad plays as soon as it loads.
        return createSplashLoader(activity, false, position, codeId, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean needPreLoad, String position, String codeId, AdEventListener listener) {
        // The app id is read from the host and passed to showAd.
        String appId = AdRuntime.getHost().getAppId();
        return showAd(activity, needPreLoad, position, appId, codeId, listener);
    }

    /**
     * Intentionally empty; preloading goes through createSplashLoader with needPreLoad set to
     * true.
     */
    @Override
    public void preload(Activity activity, String position) {
    }
}
