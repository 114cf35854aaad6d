/*
 * Fetches a csj full-screen video for the reward-video fetcher flow. loadAdInternal builds a
 * TTAdNative on the current activity and requests the ad, using the bid token as the code id. The
 * cached callback stores the SDK ad, attaches the interaction listener, wraps the ad in a
 * CsjFullScreenAd and passes that to notifyResult. The interaction listener forwards show,
 * bar-click and close to currentAd, and close also drops the stored SDK ad. Load failures, a null
 * cached ad and setup exceptions all go through notifyError.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AppEnv;

/**
 * Loads a csj full-screen video and hands it on as a CsjFullScreenAd. Only the ad passed to onFullScreenVideoCached(TTFullScreenVideoAd) is
 * used.
 */
public class CsjFullScreenLoader extends RewardVideoAdFetcher {

    public final String tag = "【CSJ激励插屏广告】";

    public TTFullScreenVideoAd fullScreenAd;
    public CsjFullScreenAd currentAd;

    @Override
    public String getAdSourceName() {
        return "csj";
    }

    private void loadFullScreen(TTAdNative ttAdNative, Activity activity, String codeId) {
        // The slot asks for a 300x450 express view, deep-link support and a fixed orientation;
        // these values go to the SDK unchanged.
        ttAdNative.loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(300, 450)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "广告加载失败 code :" + errorCode + " message : " + errorMsg);
                }
                // Passes the SDK's own code and message on; nothing is stored and no
                // CsjFullScreenAd is created.
                notifyError("csj", positionId, errorCode, errorMsg);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // onFullScreenVideoAdLoad() and onFullScreenVideoCached() only log; the ad object kept is the one delivered to onFullScreenVideoCached(TTFullScreenVideoAd).
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onFullScreenVideoAdLoad");
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onFullScreenVideoCached");
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onFullScreenVideoCached");
                }
                // A null ad is reported with code 10000, the same report used when setup throws in
                // loadAdInternal.
                if (fullScreenVideoAd == null) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onFullScreenVideoCached: TTFullScreenVideoAd null");
                    }
                    notifyError("csj", positionId, 10000, "参数错误");
                    return;
                }
                // fullScreenAd must be assigned before setAdInteractionListener(), which calls a
                // method on it directly.
                fullScreenAd = fullScreenVideoAd;
                setAdInteractionListener();
                // A new wrapper is built for each cached ad, replacing currentAd, so interaction
                // events go to the newest one.
                currentAd = new CsjFullScreenAd(positionId);
                currentAd.setAd(fullScreenVideoAd);
                // Without a rewardListener the ad is kept and wired up, but no result is
                // delivered.
                if (rewardListener != null) {
                    notifyResult(currentAd);
                }
            }
        });
    }

    /**
     * Clears only the loader's reference; currentAd still holds the SDK ad through its own field.
     */
    private void releaseAd() {
        if (fullScreenAd != null) {
            fullScreenAd = null;
        }
    }

    /**
     * Each event reads currentAd when it fires, not when the listener is attached, so events reach
     * whichever wrapper is stored at that moment.
     */
    private void setAdInteractionListener() {
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            /**
             * 广告展示
             */
            @Override
            public void onAdShow() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onAdShow ");
                }
                if (currentAd != null) {
                    currentAd.onAdShown();
                }
            }

            /**
             * 广告的下载bar点击回调
             */
            @Override
            public void onAdVideoBarClick() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onAdVideoBarClick ");
                }
                if (currentAd != null) {
                    currentAd.onVideoBarClick();
                }
            }

            /**
             * 广告关闭
             */
            @Override
            public void onAdClose() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onAdClose");
                }
                if (currentAd != null) {
                    // Close is the only event that reports reward, completion and close. onVideoComplete() and
                    // onSkippedVideo() only log, so a skipped video reports the same as a finished one.
                    currentAd.onRewardEarned();
                }
                // Runs after onRewardEarned(), so the SDK ad is still referenced while the close
                // events are reported.
                releaseAd();
            }

            /**
             * 视频播放完成回调
             */
            @Override
            public void onVideoComplete() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onVideoComplete");
                }
            }

            /**
             * 视频跳过回调
             */
            @Override
            public void onSkippedVideo() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onSkippedVideo");
                }
            }
        });
    }

    /**
     * Reports only when a rewardListener exists; with none, the error is dropped without a log.
     */
    public void notifyError(String source, String pid, int code, String msg) {
        if (rewardListener != null) {
            if (AppEnv.isDebuggable()) {
                LOG.D("ssp_reward_video_report", " onError  errorCode " + code + " msg " + msg);
            }
            rewardListener.reportAd(source, pid, code, msg);
        }
    }

    @Override
    public void loadAdInternal(Context context) {
        try {
            // 创建TTAdNative对象
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(PluginRely.getCurrActivity());
            // getBidToken() is used as the csj code id for both this log and the request.
            LOG.I(tag, "load ad ,codeId = " + getBidToken());
            loadFullScreen(ttAdNative, PluginRely.getCurrActivity(), getBidToken());
        } catch (Throwable t) {
            LOG.I(tag, "穿山甲初始化错误：" + t.getMessage());
            notifyError("csj", positionId, 10000, "参数错误");
        }
    }
}
