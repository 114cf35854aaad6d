/*
 * Wraps a Baidu reward video ad that is created elsewhere and handed in through setAd(), turning
 * the SDK's RewardVideoAdListener callbacks into AdEventListener events and AdReporter reports
 * tagged "baidu" and the current position. The listener is built once in the constructor and
 * exposed through getAdListener(). Its events reach the AdEventListener only after load() has
 * stored it, and load() plays the ad only if setAd() ran first. Load results and errors go to the
 * reporter and the price listener, while show, click, reward, completion and close go to the event
 * listener.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.torbedor.utils.LOG;

import ad.AdReporter;
import ad.BaseRewardVideoAd;
import ad.rewardvideo.BaiduRewardVideo2.PriceListener;
import event.AdEventListener;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class BaiduRewardVideo extends BaseRewardVideoAd {
    /**
     * Set by the constructor and replaced by the source passed to load(); every event and report
     * carries it.
     */
    private String position;
    public RewardVideoAd ad;
    private RewardVideoAd.RewardVideoAdListener adListener;
    private AdEventListener listener;
    private PriceListener ecpmListener;
    /**
     * True once the video material is cached; onAdFailed() reads it for the toast and then clears
     * it.
     */
    private boolean loaded;
    public AdReporter callback;

    public BaiduRewardVideo( String position) {
        this.position = position;
        initListener();
    }

    private void initListener() {
        // One listener per wrapper, so the shown and clicked flags below let onAdShow and
        // onAdClick report at most once for the wrapper's lifetime, even if the SDK repeats them
        // or the ad is shown again.
        adListener = new RewardVideoAd.RewardVideoAdListener() {
            private boolean shown;
            private boolean clicked;

            @Override
            public void onAdLoaded() {
                // The price goes out before reportPlayback, so the price listener hears of the
                // load first; each call is skipped when its receiver is unset.
                if (null != ecpmListener) {
                    ecpmListener.onPrice(ad.getECPMLevel());
                }
                if (null != callback) {
                    callback.reportPlayback(getSourceName(), position, BaiduRewardVideo.this);
                }
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onADLoad " + " from " + getSourceName());
            }

            @Override
            public void onAdShow() {
                if (shown) {
                    return;
                }
                shown = true;
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_reward_video_report", " onADShow " + " from " + getSourceName());
                if (null != listener) {
                    listener.onAdShow(getSourceName(), position);
                }
            }

            @Override
            public void onAdClick() {
                if (clicked) {
                    return;
                }
                clicked = true;
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onADClick " + " from " + getSourceName());
                if (null != listener) {
                    listener.onAdClick(getSourceName(), position, true);
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onVideoDownloadFailed " + " from " + getSourceName());
            }

            @Override
            public void onVideoDownloadSuccess() {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_reward_video_report", " onVideoDownloadSuccess " + "视频物料缓存成功 " + " from " + getSourceName());
                // Gates the failure toast in onAdFailed(): a failure after the material is cached tells the
                // user the reward was lost, while an earlier failure is only reported.
                loaded = true;
            }

            @Override
            public void onRewardVerify(boolean playCompletion) {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_reward_video_report", " onReward " + " from " + getSourceName());
                // playCompletion is the SDK's reward-verify flag; the reward is reported only when it is true.
                if (playCompletion && null != listener) {
                    listener.onReward(getSourceName(), position);
                }
            }

            @Override
            public void playCompletion() {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onVideoComplete " + " from " + getSourceName());
                if (null != listener) {
                    listener.onVideoComplete(getSourceName(), position);
                }
            }

            @Override
            public void onAdSkip(float v) {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onAdSkip " + " from " + getSourceName());
            }

            @Override
            public void onAdClose(float v) {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onADClose " + " from " + getSourceName());
                // Each close sends onAdCached and then onAdClose with false, in that order, to the
                // same listener.
                if (null != listener) {
                    listener.onAdCached(getSourceName(), position);
                }
                if (null != listener) {
                    listener.onAdClose(getSourceName(), position, false);
                }
            }

            @Override
            public void onAdFailed(String error) {
                if (AppEnv.isDebuggable())
                    LOG.D("ssp_reward_video_report", " onAdFailed " + " from " + getSourceName());
                if (loaded) {
                    AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                }
                dispatchError(getSourceName(), position, -1, error);
                // Cleared after the report, so a later failure shows the toast only if another
                // download succeeds first.
                loaded = false;
            }
        };
    }

    /**
     * Errors go only to the reporter, never to the AdEventListener, and nothing is sent when
     * callback is null. A code of -1 becomes 10001 with a fixed message, e.g. onAdFailed("timeout") reports
     * 10001 "播放错误"; other codes pass through unchanged.
     */
    private void dispatchError(String source, String sourceName, int errorCode, String msg) {
        if (null == callback) {
            return;
        }
        if (errorCode == -1) {
            errorCode = 10001;
            msg = "播放错误";
        }
        if (AppEnv.isDebuggable())
            LOG.D("ssp_reward_video_report", " onError " + " errorCode " + errorCode + " msg " + msg);
        callback.reportAd(source, sourceName, errorCode, msg);
    }

    public RewardVideoAd.RewardVideoAdListener getAdListener() {
        return adListener;
    }

    /**
     * Must be called before load() can play anything; onAdLoaded also reads this field for the
     * eCPM level.
     */
    public void setAd(RewardVideoAd ad) {
        this.ad = ad;
    }

    public void setEcpmListener(PriceListener ecpmListener) {
        this.ecpmListener = ecpmListener;
    }

    public void setCallback(AdReporter callback) {
        this.callback = callback;
    }

    @Override
    public void load(Activity activity, String source, AdEventListener listener) {
        this.listener = listener;
        // With no ad from setAd(), nothing plays and no event or error is reported, but the
        // listener is still kept for later callbacks.
        if (null == this.ad) {
            return;
        }
        // position changes only when an ad exists, so a call with no ad leaves the earlier
        // position in place.
        this.position = source;
        ad.show();
    }

    @Override
    public String getSourceName() {
        return "baidu";
    }
}
