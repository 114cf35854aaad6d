/*
 * Drives reward-video ads as a process-wide singleton. showAd uses the loaded and loading flags to
 * decide whether to show an ad that is already loaded, ignore the call, or start a new
 * SspRewardVideoLoader. The loader's events come back through an anonymous RewardVideoListener,
 * which updates the flags and forwards the events to the caller's AdEventListener under the "ssp"
 * source name. dispose() marks the instance so that a later load result is dropped instead of
 * shown.
 */
package rewardvideo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import ad.AdProvider;
import ad.Disposable;
import ad.config2.PlacementCfg;
import event.AdEventListener;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class SspRewardVideoAd implements AdProvider, Disposable {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile SspRewardVideoAd instance = null;

    public String position;
    public String codeId;

    /**
     * Holds the most recent loader. Each showAd that gets past the early exits replaces it, and
     * the flags below describe this loader only.
     */
    public SspRewardVideoLoader rewardVideoAd;
    public AdEventListener adCallback;
    public RewardVideoListener listener;

    /**
     * True means load only and wait for a later showAd; false means show as soon as the ad reports
     * loaded.
     */
    public boolean needPreLoad;
    /**
     * videoLoaded is set when the loader reports a loaded ad. videoLoading runs from the start of
     * a load until the video is cached. Close and error clear both flags.
     */
    public boolean videoLoaded;
    public boolean videoLoading;
    public volatile boolean disposed = false;

    public static SspRewardVideoAd getInstance() {
        if (instance == null) {
            synchronized (SspRewardVideoAd.class) {
                if (instance == null) {
                    instance = new SspRewardVideoAd();
                }
            }

        }
        return instance;
    }

    private void reportError(String adSource, String position, int errCode, String errMsg) {
        if (adCallback != null) {
            // An error code of -1 becomes 10001 with a fixed playback-error message. Any other
            // code, including the 0 sent by the result adapter, passes through unchanged. Nothing
            // is reported when no callback is set.
            if (errCode == -1) {
                errCode = 10001;
                errMsg = "播放错误";
            }
            if (AppEnv.isDebuggable())
                LOG.D("ssp_api_reward_video", " onError  errorCode " + errCode + " msg " + errMsg);
            adCallback.onError(needPreLoad, adSource,
                    position, errCode, errMsg);
        }
    }

    private void clearLoadFlags() {
        videoLoaded = false;
        videoLoading = false;
    }

    /**
     * All four fields are overwritten before any check, so even a call ignored below changes the
     * callback that events from the current loader are sent to, because the listener reads
     * adCallback from the field.
     */
    public Disposable showAd(Activity activity, boolean needPreLoad, final String position, String appId, String codeId, AdEventListener callback) {
        this.codeId = codeId;
        this.needPreLoad = needPreLoad;
        this.adCallback = callback;
        this.position = position;

        // Each call clears disposed, so an earlier dispose() no longer blocks the new load's
        // onAdLoaded.
        disposed = false;

        if (AppEnv.isDebuggable())
            LOG.E("ssp_api_reward_video", " ==== api showAd ====  needPreLoad " + needPreLoad + " position " + position + " appId " + appId + " codeId " + codeId + " isVideoLoaded " + videoLoaded + " isVideoLoading " + videoLoading + " rewardVideoAD " + rewardVideoAd);


        // Case one: an unshown ad is already loaded. Without preload it is shown now. With preload
        // the request is dropped, keeping the ad for a later non-preload call. Both paths return
        // null and start no new load.
        if (videoLoaded && rewardVideoAd != null && !rewardVideoAd.isShown()) {
            if (!needPreLoad) {
                rewardVideoAd.show();
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " 命中，直接播放 " + " ad position: " + position + " from ssp");
            }else{
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", "有已加载待看，忽略本次请求... " + " ad position: " + position + " from ssp");
            }
            return null;
        }

        // Reached only when no unshown loaded ad is available, so the loaded flag is cleared
        // before a possible new load.
        videoLoaded = false;

        // Case two: a preload request made while a load is still running is dropped. A non-preload
        // request goes on and starts a second load, replacing rewardVideoAd.
        if (needPreLoad && rewardVideoAd != null && videoLoading) {
            if (AppEnv.isDebuggable())
                LOG.I("ssp_api_reward_video", "预加载进行中，忽略本次请求... " + " ad position: " + position + " from ssp");
            return null;
        }

        // Case three: an empty codeId is reported as error 10000, and nothing is loaded.
        if(TextUtils.isEmpty(this.codeId)){
            if (AppEnv.isDebuggable())
                LOG.E("ssp_api_reward_video", "参数错误... ad position: " + position + " from ssp codeId: " + this.codeId);
            reportError("ssp", position, 10000, "参数错误");
            return null;
        }

        // A new listener is built for each load. It captures this call's position parameter, while
        // it reads adCallback and the flags from the fields when each event arrives.
        this.listener = new RewardVideoListener() {
            @Override
            public PlacementCfg getAdInfo(String position) {
                if (adCallback != null) {
                    return adCallback.getAdInfo(position);
                }
                return null;
            }

            @Override
            public void onReward(Bundle bundle) {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " onReward " + " from ssp");
                if (adCallback != null) {
                    adCallback.onReward("ssp", position);
                }
            }

            @Override
            public void onAdLoaded(Object[] objects) {
                // isAvailable() returns the disposed flag, so after dispose() this drops the
                // result: nothing is shown, no callback runs and videoLoaded stays false.
                if (isAvailable()) {
                    if (AppEnv.isDebuggable())
                        LOG.E("ssp_api_reward_video", "上层切断了事件流，不再播放");
                    return;
                }
                // Without preload the ad is shown at once on load. With preload it waits for the
                // next showAd, which then takes case one.
                if (!getNeedPreLoad(SspRewardVideoAd.this) && getRewardVideoAd(SspRewardVideoAd.this) != null)
                    getRewardVideoAd(SspRewardVideoAd.this).show();
                if (adCallback != null) {
                    adCallback.onAdLoaded("ssp", position);
                }
                // The flag is set only after the callback, so code running inside
                // adCallback.onAdLoaded still sees videoLoaded as false.
                setVideoLoaded(SspRewardVideoAd.this, true);
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onADLoad " + " from ssp");
            }

            @Override
            public void onADClick() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onADClick " + " from ssp");
                if (adCallback != null) {
                    adCallback.onAdClick("ssp", position, true);
                }
            }

            @Override
            public void onADClose() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onADClose " + " from ssp");
                if (adCallback != null) {
                    adCallback.onAdClose("ssp", position);
                }
                if (adCallback != null) {
                    adCallback.onAdFinished("ssp", position,false);
                }
                // Clearing both flags after close lets the next showAd start a fresh load.
                resetState(SspRewardVideoAd.this);
            }

            @Override
            public void onADExpose() {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " onADExpose " + " from ssp");
            }

            @Override
            public void onADShow() {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " onADShow " + " from ssp");
                if (adCallback != null) {
                    adCallback.onAdShow("ssp", position);
                }
            }

            @Override
            public void onError(int i, String s) {
                // An error after the ad has loaded is only shown to the user as a toast and goes
                // unreported; an error before load goes through reportError. Both paths clear the
                // flags.
                if (isVideoLoaded(SspRewardVideoAd.this)) {
                    AdUtil.showToast(AdRuntime.getContext(),"观看视频失败，奖励未到账哦~");
                } else {
                    notifyError(SspRewardVideoAd.this, "ssp", position,i, s);
                }
                resetState(SspRewardVideoAd.this);
            }

            @Override
            public void onVideoCached() {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " onVideoCached " + " from ssp");
                // Caching ends the loading phase, after which the preload-in-progress check in
                // showAd no longer applies.
                setVideoLoading(SspRewardVideoAd.this, false);
            }

            @Override
            public void onVideoComplete() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onVideoComplete " + " from ssp");
                if (adCallback != null) {
                    adCallback.onVideoComplete("ssp", position);
                }
            }
        };

        this.rewardVideoAd = new SspRewardVideoLoader(activity, position, codeId, this.listener);
        this.rewardVideoAd.load();
        videoLoading = true;
        return this;
    }

    /**
     * These static helpers take the instance explicitly; the listener above reaches the instance's
     * state through them.
     */
    public static void notifyError(SspRewardVideoAd api, String adSource, String position, int errCode, String errMsg) {
        api.reportError(adSource, position, errCode, errMsg);
    }

    public static boolean setVideoLoading(SspRewardVideoAd api, boolean b) {
        api.videoLoading = b;
        return b;
    }

    public static boolean getNeedPreLoad(SspRewardVideoAd api) {
        return api.needPreLoad;
    }

    public static SspRewardVideoLoader getRewardVideoAd(SspRewardVideoAd api) {
        return api.rewardVideoAd;
    }

    public static void resetState(SspRewardVideoAd api) {
        api.clearLoadFlags();
    }

    public static boolean setVideoLoaded(SspRewardVideoAd api, boolean videoLoaded) {
        api.videoLoaded = videoLoaded;
        return videoLoaded;
    }

    public static AdEventListener getAdCallback(SspRewardVideoAd api) {
        return api.adCallback;
    }

    public static boolean isVideoLoaded(SspRewardVideoAd api) {
        return api.videoLoaded;
    }

    @Override
    public boolean isAvailable() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (AppEnv.isDebuggable())
            LOG.E("ssp_api_reward_video", "set dispose");
        disposed = true;
        // The field is read into a local once, so the null check and the call use the same
        // reference.
        AdEventListener adCallback = this.adCallback;
        if (adCallback != null) {
            adCallback.onDispose("ssp", position);
        }
    }

    @Override
    public Disposable createLoader(Activity activity, String adSource, String position, AdEventListener eventListener) {
        return createSplashLoader(activity, false, adSource, position, eventListener);
    }

    @Override
    public void preload(Activity activity, String position) {
    }

    @Override
    public Disposable createSplashLoader(Activity activity, boolean needPreLoad, String adSource, String position, AdEventListener eventListener) {
        // The adSource argument becomes showAd's position and the position argument becomes its
        // codeId; the app id is read from the host at call time.
        return showAd(activity, needPreLoad, adSource, AdRuntime.getHost().getAppId(), position, eventListener);
    }
}
