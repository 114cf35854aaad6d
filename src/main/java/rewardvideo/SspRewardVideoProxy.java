/*
 * Wraps an SspRewardVideoLoader as a BaseRewardVideoAd. Its listener, built in the constructor,
 * records the ad's price and loaded state and splits events over two channels. Load results and
 * errors go to the AdReporter, while show, click, reward, completion and close go to the
 * AdEventListener given to load(). Loading never shows the ad by itself; load() calls show() on
 * the loader.
 */
package rewardvideo;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.torbedor.utils.LOG;

import ad.AdReporter;
import ad.BaseRewardVideoAd;
import ad.config2.PlacementCfg;
import event.AdEventListener;
import ad.model.AdData;
import ad.model.AdHandle;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class SspRewardVideoProxy extends BaseRewardVideoAd {

    /**
     * Price taken from the AdData of the last load result; stays 0 until one arrives.
     */
    public double ecpm;
    public String position;
    public boolean videoLoaded;
    public RewardVideoListener eventListener;
    public AdEventListener callback;
    public volatile boolean disposed = false;
    public SspRewardVideoLoader loader;
    public PlacementCfg adInfo;
    /**
     * Receives load, playback, error and dispose reports. It is set after construction, so events
     * before setAdListener go unreported.
     */
    public AdReporter adListener;

    /**
     * The loader may be null here and be attached later through setLoader. position starts as the
     * ad source id until load() replaces it.
     */
    public SspRewardVideoProxy(@NonNull SspRewardVideoLoader splashAd, String adSourceId, PlacementCfg adInfo) {
        this.loader = splashAd;
        this.adSourceId = adSourceId;
        this.position = adSourceId;
        this.adInfo = adInfo;

        // The listener must exist before a loader is built, because the loader's constructor calls
        // getAdInfo on it.
        initListener();
    }

    private void reportError(String adSource, String position, int errCode, String errMsg) {
        if (adListener != null) {
            // Same rule as for the singleton: -1 becomes 10001 with a fixed message, other codes
            // pass through, and nothing is sent without a reporter.
            if (errCode == -1) {
                errCode = 10001;
                errMsg = "播放错误";
            }
            if (AppEnv.isDebuggable())
                LOG.D("ssp_reward_video_report", " onError  errorCode " + errCode + " msg " + errMsg);
            adListener.reportAd(adSource, position, errCode, errMsg);
        }
    }

    private void clearVideoLoaded() {
        videoLoaded = false;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setLoader(SspRewardVideoLoader loader) {
        this.loader = loader;
    }

    public void setAdListener(AdReporter adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setPrice2(double price) {
        // A positive ecpm from the loaded ad wins over the price passed in. With ecpm 12.5 and
        // price 8.0 the price becomes 12.5; with ecpm 0 it becomes 8.0.
        if (this.ecpm > 0) {
            this.price = ecpm;
        } else {
            this.price = price;
        }
    }

    @Override
    public void load(Activity activity, String position, AdEventListener callback) {
        this.callback = callback;
        AdHandle loader = this.loader;
        // Without a loader nothing is shown, though the callback has already been stored.
        if (loader == null) {
            return;
        }
        this.position = position;
        // The loader is tagged with the placement id before show(), and position has been updated
        // so later events report this call's position.
        loader.setAdId(getPlacementId());
        this.loader.show();

        if (AppEnv.isDebuggable())
            LOG.E("ssp_api_reward_video", " ==== api showAd ====  position " + position + " isVideoLoaded " + videoLoaded + " rewardVideoAD " + this.loader);
    }

    @Override
    public String getSourceName() {
        return "ssp";
    }

    public void destroy() {
        if (AppEnv.isDebuggable())
            LOG.E("ssp_reward_video_report", "set dispose");
        // Sets the flag that makes a later onAdLoaded drop its result, and reports the dispose
        // through reportError with the current position.
        disposed = true;
        if (adListener != null) {
            adListener.reportError("ssp", position);
        }
    }

    public RewardVideoListener getEventListener() {
        return eventListener;
    }

    private void initListener() {
        this.eventListener = new RewardVideoListener() {
            @Override
            public void onReward(Bundle bundle) {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " onReward " + " from ssp");
                if (getCallback(SspRewardVideoProxy.this) != null) {
                    getCallback(SspRewardVideoProxy.this).onReward("ssp", getPosition(SspRewardVideoProxy.this));
                }
            }

            @Override
            public void onAdLoaded(Object[] objects) {
                // The price is captured before the disposed check, so setPrice2 can use it even
                // when the load result itself is dropped.
                if (objects != null && objects.length > 0 && objects[0] instanceof AdData) {
                    setEcpm(SspRewardVideoProxy.this, ((AdData) objects[0]).price);
                }
                if (isDisposed()) {
                    if (AppEnv.isDebuggable())
                        LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
                    return;
                }
                if (adListener != null) {
                    // The reporter receives this proxy together with the position.
                    adListener.reportPlayback("ssp", getPosition(SspRewardVideoProxy.this), SspRewardVideoProxy.this);
                }

                // This flag decides whether a later error becomes a toast or a report.
                setVideoLoaded(SspRewardVideoProxy.this, true);
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onADLoad " + " from ssp");
            }

            @Override
            public void onADClick() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onADClick " + " from ssp");
                if (getCallback(SspRewardVideoProxy.this) != null) {
                    getCallback(SspRewardVideoProxy.this).onAdClick("ssp", getPosition(SspRewardVideoProxy.this), true);
                }
            }

            @Override
            public void onADClose() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onADClose " + " from ssp");
                if (getCallback(SspRewardVideoProxy.this) != null) {
                    getCallback(SspRewardVideoProxy.this).onAdClose("ssp", getPosition(SspRewardVideoProxy.this));
                }
                if (getCallback(SspRewardVideoProxy.this) != null) {
                    getCallback(SspRewardVideoProxy.this).onAdFinished("ssp", getPosition(SspRewardVideoProxy.this),false);
                }
                // Only videoLoaded is cleared on close; this class keeps no loading flag.
                resetState(SspRewardVideoProxy.this);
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
                if (getCallback(SspRewardVideoProxy.this) != null) {
                    getCallback(SspRewardVideoProxy.this).onAdShow("ssp", getPosition(SspRewardVideoProxy.this));
                }
            }

            @Override
            public void onError(int i, String s) {
                // An error after load only shows a toast, and one before load is reported. Unlike
                // on close, the loaded flag is left as it is.
                if (isVideoLoaded(SspRewardVideoProxy.this)) {
                    AdUtil.showToast(AdRuntime.getContext(),"观看视频失败，奖励未到账哦~");
                } else {
                    notifyError(SspRewardVideoProxy.this, "ssp", getPosition(SspRewardVideoProxy.this),i, s);
                }
            }

            @Override
            public void onVideoCached() {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_api_reward_video", " onVideoCached " + " from ssp");
            }

            @Override
            public void onVideoComplete() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_api_reward_video", " onVideoComplete " + " from ssp");
                if (getCallback(SspRewardVideoProxy.this) != null) {
                    getCallback(SspRewardVideoProxy.this).onVideoComplete("ssp", getPosition(SspRewardVideoProxy.this));
                }
            }

            @Override
            public PlacementCfg getAdInfo(String position) {
                // Returns the constructor's placement config whatever position is asked for, so
                // the loader builds its request params from it.
                return adInfo;
            }
        };
    }

    /**
     * These static helpers take the proxy explicitly; the listener reaches the proxy's state
     * through them.
     */
    public static double setEcpm(SspRewardVideoProxy proxy, double price) {
        proxy.ecpm = price;
        return price;
    }

    public static String getPosition(SspRewardVideoProxy proxy) {
        return proxy.position;
    }

    public static boolean isVideoLoaded(SspRewardVideoProxy proxy) {
        return proxy.videoLoaded;
    }

    public static boolean setVideoLoaded(SspRewardVideoProxy proxy, boolean videoLoaded) {
        proxy.videoLoaded = videoLoaded;
        return videoLoaded;
    }

    public static AdEventListener getCallback(SspRewardVideoProxy proxy) {
        return proxy.callback;
    }

    public static void resetState(SspRewardVideoProxy proxy) {
        proxy.clearVideoLoaded();
    }

    public static void notifyError(SspRewardVideoProxy proxy, String adSource, String position, int errCode, String errMsg) {
        proxy.reportError(adSource, position, errCode, errMsg);
    }
}
