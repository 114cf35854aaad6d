/*
 * A wrapper holds one loaded RewardVideoAD for an auction, plays it on demand and forwards the
 * SDK's events. Load-stage events go to the AdReporter: playback readiness, errors and release.
 * The eCPM goes to priceCallback, and playback events go to the AdEventListener passed to load.
 * onPriceChanged and onCompare send the SDK its win or loss notices, with the prices cast to int.
 */
package ad.rewardvideo;

import android.app.Activity;

import ad.AdReporter;
import ad.BaseRewardVideoAd;
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import androidx.annotation.NonNull;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.utils.LOG;
import event.AdEventListener;

import java.util.HashMap;
import java.util.Map;

public class GdtRewardVideoWrapper extends BaseRewardVideoAd {

    /**
     * Receives load-stage reports, while callback receives the playback events set in load.
     */
    private AdReporter adCallback;
    private String position;
    private boolean videoLoaded;
    private boolean videoLoading;
    private RewardVideoAD rewardVideoAD;
    private RewardVideoADListener adListener;
    private AdEventListener callback;
    private volatile boolean disposed = false;
    /**
     * Called once per load with the ad's eCPM, before the ad is reported as playable.
     */
    private GdtRewardVideoLoader.PriceCallback priceCallback;

    /**
     * The ad may be null at this point; it is set later through setRewardVideoAD, and the listener
     * is built here so getListener works at once.
     */
    public GdtRewardVideoWrapper(@NonNull RewardVideoAD rewardVideoAD, String position) {
        this.rewardVideoAD = rewardVideoAD;
        adSourceId = position;
        this.position = position;
        initListener();
    }

    private void initListener() {
        adListener = new RewardVideoADListener() {
            // Per-listener guards, so a repeated exposure or click from the SDK is forwarded only
            // once.
            private boolean clicked;
            private boolean exposed;

            @Override
            public void onADLoad() {
                // After release the load is dropped, and neither price nor readiness is reported.
                if (GdtRewardVideoWrapper.this.isDisposed()) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_reward_video_report", "上层切断了事件流，不再播放");
                    }
                    return;
                }
                if (priceCallback != null) {
                    // Reads the eCPM from the attached ad, so setRewardVideoAD must have run
                    // before the load completes.
                    priceCallback.onPriceReceived(rewardVideoAD.getECPM());
                }
                if (adCallback != null) {
                    // The reporter receives this wrapper itself, so it can later call load to play
                    // it.
                    adCallback.reportPlayback("gdt", position, GdtRewardVideoWrapper.this);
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
                videoLoading = false;
            }

            @Override
            public void onADShow() {
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_reward_video_report", " onADShow  from gdt");
                }
            }

            @Override
            public void onADExpose() {
                if (exposed) {
                    return;
                }
                // onAdShow is sent from the first exposure rather than from onADShow.
                exposed = true;
                if (AppEnv.isDebuggable()) {
                    LOG.I("ssp_reward_video_report", " onADExpose  from gdt");
                }
                if (callback != null) {
                    callback.onAdShow("gdt", position);
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                reward();
            }

            @Override
            public void onADClick() {
                if (clicked) {
                    return;
                }
                clicked = true;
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
                resetFlags();
            }

            @Override
            public void onError(AdError adError) {
                // An error after loading happens during playback, so the user sees a toast instead
                // of an error report.
                if (videoLoaded) {
                    AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
                } else {
                    int code = -1;
                    String msg = "";
                    if (adError != null) {
                        code = adError.getErrorCode();
                        msg = adError.getErrorMsg();
                    }
                    dispatchError("gdt", position, code, msg);
                }
                // The ad reference is kept after a close or error; only the flags are cleared.
                resetFlags();
            }
        };
    }


    /**
     * Nothing is reported without an AdReporter; code -1 becomes 10001 with "播放错误".
     */
    private void dispatchError(String adSource, String position, int errorCode, String msg) {
        if (adCallback != null) {
            if (errorCode == -1) {
                errorCode = 10001;
                msg = "播放错误";
            }
            if (AppEnv.isDebuggable()) {
                LOG.D("ssp_reward_video_report", " onError " + " errorCode " + errorCode + " msg " + msg);
            }
            adCallback.reportAd(adSource, position, errorCode, msg);
        }
    }

    private void resetFlags() {
        videoLoaded = false;
        videoLoading = false;
    }

    /**
     * Marks the wrapper disposed, so a load that completes later is ignored, and notifies the
     * reporter.
     */
    public void release() {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", "set dispose");
        }
        this.disposed = true;
        if (this.adCallback != null) {
            this.adCallback.reportError("gdt", position);
        }
    }

    public RewardVideoADListener getListener() {
        return adListener;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
        this.rewardVideoAD = rewardVideoAD;
    }

    public void setPriceCallback(GdtRewardVideoLoader.PriceCallback priceCallback) {
        this.priceCallback = priceCallback;
    }

    public void setCallback(AdReporter callback) {
        this.adCallback = callback;
    }

    @Override
    public void load(Activity activity, String position, AdEventListener listener) {
        // The listener is stored even when there is no ad to show, in which case nothing plays.
        this.callback = listener;
        if (rewardVideoAD == null) {
            return;
        }
        this.position = position;
        rewardVideoAD.showAD();
    }


    @Override
    public String getSourceName() {
        return "gdt";
    }

    @Override
    public void onPriceChanged(double price) {
        // Win notice: for example, with this.price 123.9 and a second price of 100.5,
        // expectCostPrice is 123 and highestLossPrice stays 100.5.
        if (null != rewardVideoAD) {
            Map<String, Object> params = new HashMap<>();
            params.put("expectCostPrice", (int) this.price);
            params.put("highestLossPrice", price);
            if (AppEnv.isDebuggable())
                AdLog.logError("广点通 videosendWinNotification!!! " + "胜出价格：" + this.price + ", 排名第二的价格为:" + price);
            rewardVideoAD.sendWinNotification(params);
        }
    }

    @Override
    public void onCompare(BaseRewardVideoAd talker) {
        if (null != rewardVideoAD) {
            Map<String, Object> params = new HashMap<>();
            // A null talker gives a winPrice of 0; otherwise its price is truncated to int.
            params.put("winPrice", (int) (talker != null ? talker.getPrice() : 0.0));
            params.put("lossReason", 1);

            // The default is 2; when the winner is also a GDT source, it becomes 4 for a
            // full-screen ad and 1 otherwise.
            params.put("adnId", 2);
            if (null != talker && getSourceName().equals(talker.getSourceName())) {
                params.put("adnId", talker.isFullScreen() ? 4 : 1);
            }
            if (AppEnv.isDebuggable())
                AdLog.logError("广点通 videosendWinNotification!!! " + "失败价格：" + price
                        + ", 第一名价格:" + (talker != null ? talker.getPrice() : 0.0)
                        + ", 失败原因:" + 1
                        + ", ADN_ID: " + params.get("adnId"));
            rewardVideoAD.sendLossNotification(params);
        }
    }

}
