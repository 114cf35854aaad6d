/*
 * Wraps one RewardVideoAD load-and-show cycle behind the AdProvider and Disposable interfaces,
 * reached through a lazily created process-wide singleton. createLoader and createSplashLoader
 * both go to showRewardVideo. That method either reuses a loaded, unshown, valid ad or builds a
 * new RewardVideoAD with a fresh listener and starts loading it. Playback is coordinated by two
 * flags: preload() shows an ad already marked showPending, or else sets playWhenLoaded so the
 * listener can show the ad once it loads. The listener forwards SDK events to the current
 * AdEventListener. On close or error it clears the flags and releases the ad if it still owns it.
 */
package ad.reward2;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.utils.LOG;

import ad.AdProvider;
import ad.Disposable;
import ad.config2.AdCfgBundle;
import event.AdEventListener;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

import java.util.Map;

public class GdtRewardVideo implements AdProvider, Disposable {

    private static final String TAG = "ssp_reward_video_report";

    public AdEventListener callback;
    /**
     * Set by dispose() and cleared by each accepted request. While it is true, onADLoad drops the
     * load.
     */
    public volatile boolean disposed = false;
    public String codeId;
    public String position;
    public boolean preLoad;
    public boolean videoLoaded;
    public boolean videoLoading;
    /**
     * Set by preload() when no ad is ready. A non-preload load that finishes with this set shows
     * the ad at once.
     */
    public volatile boolean playWhenLoaded;
    /**
     * Marks a loaded ad that is waiting for preload() to show it.
     */
    public volatile boolean showPending;
    public RewardVideoADListener adListener;

    public RewardVideoAD rewardVideoAd;

    public static volatile GdtRewardVideo instance;

    /**
     * Double-checked locking. It relies on instance being volatile, so that no thread sees a
     * partly constructed object.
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

    private boolean isPreLoad() {
        return preLoad;
    }

    private void dispatchError(String source, String position, int code, String message) {
        if (callback != null) {
            // -1 is what onError passes when the AdError is null. It is reported as 10001 with a
            // fixed message.
            if (code == -1) {
                code = 10001;
                message = "播放错误";
            }
            if (AppEnv.isDebuggable()) {
                LOG.D(TAG, " onError  errorCode " + code + " msg " + message);
            }
            callback.onError(preLoad, source, position, code, message);
        }
    }

    private void clearVideoFlags() {
        videoLoaded = false;
        videoLoading = false;
    }

    /**
     * Returns this only when a new load starts. It returns null when a loaded ad is kept, when a
     * preload is ignored, or when codeId is empty, after reporting code 10000. codeId is stored
     * before any check, so the emptiness check below tests this call's argument.
     */
    public Disposable showRewardVideo(final Activity activity, final boolean preLoad, final String position, String appId, String codeId, final AdEventListener callback) {
        this.codeId = codeId;
        if (AppEnv.isDebuggable()) LOG.E(TAG, " ==== gdt showAd ====  needPreLoad "+ preLoad + " position "+position +" appId "+appId+" codeId "+codeId+" isVideoLoaded "+videoLoaded+" isVideoLoading "+videoLoading+" rewardVideoAD "+rewardVideoAd);

        // A loaded, still valid ad is either shown right away or kept for later
        if (videoLoaded) {
            if (rewardVideoAd != null && !rewardVideoAd.hasShown()) {
                AdCfgBundle.Root root = AdRuntime.getHost().getRoot();
                if (root != null) {
                    int level = root.level;
                }
                if (rewardVideoAd.isValid()) {
                    bindRequest(preLoad, position, callback);
                    if (!preLoad && playWhenLoaded) {
                        playWhenLoaded = false;
                        showPending = false;
                        rewardVideoAd.showAD();
                        if (AppEnv.isDebuggable()) LOG.I(TAG, " 命中，直接播放  ad position: " + position + " from gdt");
                    } else {
                        // The ad is kept ready, and the next preload() call shows it.
                        showPending = true;
                        if (AppEnv.isDebuggable()) LOG.I(TAG, "有已加载待看，忽略本次请求...  ad position: " + position + " from gdt");
                    }
                    return null;
                }
            }
        }
        // Reached when there is no loaded, unshown, valid ad, so the stale loaded state is dropped
        // before a new load.
        videoLoaded = false;

        // A preload that arrives while a load is in flight returns before bindRequest, so the
        // running request keeps its callback and position. A non-preload call starts a new load
        // that replaces the listener.
        if (preLoad && rewardVideoAd != null && videoLoading) {
            if (AppEnv.isDebuggable()) LOG.I(TAG, "预加载进行中，忽略本次请求...  ad position: " + position + " from gdt");
            return null;
        }
        bindRequest(preLoad, position, callback);

        if (TextUtils.isEmpty(this.codeId)) {
            if (AppEnv.isDebuggable()) LOG.E(TAG, "参数错误... ad position: " + position + " from gdt codeId: " + this.codeId);
            dispatchError("gdt", position, 10000, "参数错误");
            return null;
        }

        // Each load gets its own listener. Comparing against adListener lets onADLoad ignore a
        // replaced load and keeps releaseAd from clearing a newer ad. Inside the listener,
        // position is this call's parameter, so events report the position of the call that
        // started the load.
        adListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // A load superseded by a later showRewardVideo call is dropped.
                if (adListener != this) {
                    return;
                }
                // isAvailable returns the disposed flag, so a disposed request drops its load
                // before videoLoaded is set.
                if (isAvailable()) {
                    if (AppEnv.isDebuggable()) LOG.E(TAG, "上层切断了事件流，不再播放");
                    return;
                }
                showPending = true;
                // isPreLoad reads the field from the latest bindRequest, not this call's preLoad
                // argument.
                if (!isPreLoad() && rewardVideoAd != null) {
                    if (playWhenLoaded) {
                        playWhenLoaded = false;
                        showPending = false;
                        rewardVideoAd.showAD();
                    }
                }
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onLoad("gdt", position);
                // Set after onLoad. onError reads it to choose between a toast and an error
                // callback.
                videoLoaded = true;
                if (AppEnv.isDebuggable()) LOG.D(TAG, " onADLoad  from gdt");
            }

            @Override
            public void onVideoCached() {
                if (AppEnv.isDebuggable()) LOG.I(TAG, " onVideoCached  from gdt");
                // videoLoading is cleared here, on close and on error.
                videoLoading = false;
            }

            @Override
            public void onADShow() {
                if (AppEnv.isDebuggable()) LOG.I(TAG, " onADShow  from gdt");
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onShow("gdt", position);
            }

            @Override
            public void onADExpose() {
                if (AppEnv.isDebuggable()) LOG.I(TAG, " onADExpose  from gdt");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                handleReward();
            }

            private void handleReward() {
                if (AppEnv.isDebuggable()) LOG.I(TAG, " onReward  from gdt");
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onReward("gdt", position);
            }

            @Override
            public void onADClick() {
                if (AppEnv.isDebuggable()) LOG.D(TAG, " onADClick  from gdt");
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onClick("gdt", position, true);
            }

            @Override
            public void onVideoComplete() {
                if (AppEnv.isDebuggable()) LOG.D(TAG, " onVideoComplete  from gdt");
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onVideoComplete("gdt", position);
            }

            @Override
            public void onADClose() {
                if (AppEnv.isDebuggable()) LOG.D(TAG, " onADClose  from gdt");
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onClose("gdt", position);
                // A close is reported as onClose followed by onPlayFinish with false.
                if (GdtRewardVideo.this.callback != null) GdtRewardVideo.this.callback.onPlayFinish("gdt", position, false);
                clearVideoFlags();
                playWhenLoaded = false;
                showPending = false;
                releaseAd(this);
            }

            @Override
            public void onError(AdError adError) {
                // An error after the ad loaded counts as a playback failure: the user sees a
                // toast, and no onError callback fires. An error before loading goes through
                // dispatchError; a null AdError becomes -1 and then 10001.
                boolean v = videoLoaded;
                if (v) {
                    AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                } else {
                    int errCode = -1;
                    String errMsg = "";
                    if (adError != null) {
                        errCode = adError.getErrorCode();
                        errMsg = adError.getErrorMsg();
                    }
                    dispatchError("gdt", position, errCode, errMsg);
                }
                clearVideoFlags();
                playWhenLoaded = false;
                showPending = false;
                releaseAd(this);
            }
        };
        // rewardVideoAd is assigned before loadAD, so listener callbacks can reach it.
        rewardVideoAd = new RewardVideoAD(activity, codeId, adListener);
        rewardVideoAd.loadAD();
        videoLoading = true;
        return this;
    }

    // Set for each accepted request only, so an ignored preload leaves the running request's
    // callback, position and flags alone. Clearing disposed means a dispose from an earlier
    // request does not block this request's onADLoad.
    private void bindRequest(boolean preLoad, String position, AdEventListener callback) {
        disposed = false;
        this.preLoad = preLoad;
        this.callback = callback;
        this.position = position;
        this.playWhenLoaded = false;
    }

    /**
     * Only the listener that currently owns the ad may clear it. A late close or error from a
     * replaced load leaves the newer ad in place.
     */
    private void releaseAd(RewardVideoADListener owner) {
        if (adListener == owner) {
            rewardVideoAd = null;
            adListener = null;
        }
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (AppEnv.isDebuggable()) LOG.E(TAG, "set dispose");
        // The ad object is kept. Disposing only stops onADLoad and any pending play.
        disposed = true;
        showPending = false;
        playWhenLoaded = false;
        if (callback != null) callback.onDispose("gdt", position);
    }

    @Override
    public void preload(Activity activity, String codeId) {
        // Example: a non-preload load finished and set showPending, so this call shows the ad now.
        // If the load is still running, playWhenLoaded is set instead, and onADLoad shows the ad
        // when it arrives.
        if (showPending && rewardVideoAd != null) {
            showPending = false;
            playWhenLoaded = false;
            rewardVideoAd.showAD();
            LOG.E(TAG, "preLoadedVideo" + codeId + " from gdt");
        } else {
            LOG.E(TAG, "mScreenClose" + codeId + " from gdt");
            playWhenLoaded = true;
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String unitId, String codeId, AdEventListener listener) {
        // A plain loader is the non-preload path. unitId becomes the reported position.
        return createSplashLoader(activity, false, unitId, codeId, listener);
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean preLoad, String unitId, String codeId, AdEventListener listener) {
        // showRewardVideo only logs appId.
        String appId = AdRuntime.getHost().getAppId();
        return showRewardVideo(activity, preLoad, unitId, appId, codeId, listener);
    }
}
