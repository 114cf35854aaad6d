/*
 * Loads a gdt unified interstitial and hands it out as a reward-video ad, a
 * GdtRewardInterstitialAd. loadAdInternal creates the wrapper and the interstitial, using the
 * current plugin activity and the bid token. It configures video playback, links the two and calls
 * loadAD. Both fields are assigned before loadAD, so the callbacks find them. A single lazily
 * created listener drives the rest: render success delivers through notifyResult, and no-ad or
 * render failure goes to onError. Exposure, click and close are forwarded to currentAd. Close and
 * render failure destroy the interstitial.
 */
package ad.rewardvideo;

import android.content.Context;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AppEnv;

//优量汇激励插屏
public class GdtRewardInterstitialFetcher extends RewardVideoAdFetcher {

    @Override
    public String getAdSourceName() {
        return "gdt";
    }


    private final String tag = "【gdt激励插屏广告】";

    /**
     * Built once by getAdListener and reused for every load; its callbacks read currentAd and
     * interstitialAd at the moment they fire.
     */
    private UnifiedInterstitialADListener adListener;

    private UnifiedInterstitialAD interstitialAd; // 插屏2.0广告

    private GdtRewardInterstitialAd currentAd;

    /**
     * Passed to setMinVideoDuration and setMaxVideoDuration in configureVideo.
     */
    private static final int MIN_VIDEO_DURATION = 0;  // 视频最小时长
    private static final int MAX_VIDEO_DURATION = 60; // 视频最大时长

    public UnifiedInterstitialADListener getAdListener() {
        if (adListener == null) {
            adListener = new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    LOG.I(tag, "onADReceive");
                }

                @Override
                public void onVideoCached() {
                    LOG.I(tag, "onVideoCached");
                }

                @Override
                public void onNoAD(AdError adError) {
                    // When the SDK passes no error object, the failure is reported as code 209,
                    // "no ad".
                    if (adError != null) {
                        if (AppEnv.isDebuggable()) {
                            LOG.I(tag + "_NativeUnifiedAD: onError", adError.getErrorCode() + "===" + adError.getErrorMsg()
                                    + " curThread " + Thread.currentThread().getId()
                                    + " mainThread " + Looper.getMainLooper().getThread().getId());
                        }
                        onError("gdt", positionId, adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        if (AppEnv.isDebuggable()) {
                            LOG.I(tag + "_NativeUnifiedAD: onError ", "209 === 无广告" + " curThread " + Thread.currentThread().getId()
                                    + " mainThread " + Looper.getMainLooper().getThread().getId());
                        }
                        onError("gdt", positionId, 209, "无广告");
                    }
                }

                @Override
                public void onADLeftApplication() {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onADLeftApplication  ");
                    }
                }

                @Override
                public void onADClosed() {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onADClosed  ");
                    }
                    if (currentAd != null) {
                        // The wrapper reports reward, completion and close before the interstitial
                        // is destroyed.
                        currentAd.notifyVideoClosed();
                    }

                    destroyAd();
                }

                @Override
                public void onADExposure() {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onADExposure  ");
                    }
                    if (currentAd != null) {
                        currentAd.notifyAdShown();
                    }
                }

                @Override
                public void onADClicked() {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onADClicked  ");
                    }

                    if (currentAd != null) {
                        currentAd.notifyRewardFinished();
                    }
                }

                @Override
                public void onRenderFail() {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onRenderFail  ");
                    }

                    // Reported as error 10002, and the interstitial is destroyed; currentAd still
                    // points to it.
                    onError("gdt", positionId, 10002, "加载激励视频广告错误");
                    destroyAd();
                }

                @Override
                public void onRenderSuccess() {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onRenderSuccess  ");
                    }

                    // Delivery waits for render success, not for receipt; without a rewardListener
                    // nothing is delivered.
                    if (rewardListener != null) {
                        notifyResult(currentAd);
                    }
                }

                @Override
                public void onADOpened() {
                    //当广告打开后回调
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onADOpened  ");
                    }
                    LOG.I(tag, "mUnifiedInterstitialAD onADOpened " + interstitialAd.toString());
                }
            };
        }
        return this.adListener;
    }


    /**
     * 销毁广告
     */
    private void destroyAd() {
        // The null check and the reset to null make a second call, such as close after a render
        // failure, a no-op.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }


    private void configureVideo(Context context) {
        // If context is null, configuration is skipped and the interstitial loads with the SDK's
        // defaults.
        if (interstitialAd != null && context != null) {
            VideoOption option = new VideoOption.Builder().setAutoPlayMuted(true)
                    .setAutoPlayPolicy(0)
                    .setDetailPageMuted(true)
                    .build();

            interstitialAd.setVideoOption(option);
            interstitialAd.setMinVideoDuration(MIN_VIDEO_DURATION);
            interstitialAd.setMaxVideoDuration(MAX_VIDEO_DURATION);
        }
    }


    @Override
    public void loadAdInternal(Context context) {
        try {
            // A new wrapper is made on each load, replacing the one the listener forwards to.
            currentAd = new GdtRewardInterstitialAd(positionId);
            // The interstitial is created with PluginRely's current activity, not with the passed
            // context; the context only decides whether configureVideo runs.
            interstitialAd = new UnifiedInterstitialAD(PluginRely.getCurrActivity(), getBidToken(),
                    getAdListener());

            configureVideo(context);

            currentAd.setInterstitialAd(interstitialAd);
            interstitialAd.loadAD();
        } catch (Throwable e) {
            if (AppEnv.isDebuggable()) {
                LOG.D(tag + "初始化错误：", e.getMessage());
            }
            onError("gdt", positionId, 10000, "参数错误");
        }
    }
}
