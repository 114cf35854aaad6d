/*
 * Requests a full-screen video ad from the CSJ SDK, using the bid token as code id, and hands the
 * ready ad to the fetcher's result path. The ad is taken only when the SDK reports it cached with
 * a non-null instance. The loader then attaches its interaction listener, wraps the ad in
 * CsjFullScreenVideo and calls notifyResult. Later show, click and close callbacks are forwarded
 * to that wrapper through currentAd, and errors go to the reward listener via reportError.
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

public class CsjFullScreenVideoLoader extends RewardVideoAdFetcher {

    public final String tag = "【CSJ4815激励插屏广告】";
    /**
     * Loader-side reference used only to attach the interaction listener; it is cleared on close,
     * while currentAd keeps its own reference to the ad.
     */
    public TTFullScreenVideoAd fullScreenAd;
    public CsjFullScreenVideo currentAd;

    private void loadFullScreenAd(TTAdNative ttAdNative, Activity activity, String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)  //广告位id
                .setExpressViewAcceptedSize(300, 450) //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setOrientation(1)  //设置横竖屏
                .build();
        // Loading and caching arrive as separate callbacks; only the cached callback that carries
        // the ad produces a result, and the others just log.
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "广告加载失败 code :" + code + " message : " + message);
                }
                reportError("csj", positionId, code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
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
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onFullScreenVideoCached");
                }
                if (ad == null) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onFullScreenVideoCached: TTFullScreenVideoAd null");
                    }
                    reportError("csj", positionId, 10000, "参数错误");
                    return;
                }
                // The field must be set before setInteractionListener, which dereferences it.
                fullScreenAd = ad;
                setInteractionListener();
                currentAd = new CsjFullScreenVideo(positionId);
                currentAd.setFullScreenAd(ad);
                // Without a reward listener the ad is wrapped and wired but not delivered by this
                // call.
                if (rewardListener != null) {
                    notifyResult(currentAd);
                }
            }
        });
    }

    private void clearFullScreenAd() {
        if (fullScreenAd != null) {
            fullScreenAd = null;
        }
    }

    private void setInteractionListener() {
        // These callbacks read currentAd at event time, so a newer cached ad replaces the target
        // of these events.
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onAdShow ");
                }
                if (currentAd != null) {
                    currentAd.onAdShown();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onAdVideoBarClick ");
                }
                if (currentAd != null) {
                    currentAd.onClick();
                }
            }

            @Override
            public void onAdClose() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onAdClose");
                }
                // A close is treated as completion: the wrapper then sends reward, video-complete
                // and close to its listener, while the SDK's own onVideoComplete and
                // onSkippedVideo only log.
                if (currentAd != null) {
                    currentAd.onVideoComplete();
                }
                clearFullScreenAd();
            }

            @Override
            public void onVideoComplete() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onVideoComplete");
                }
            }

            @Override
            public void onSkippedVideo() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(tag, "onSkippedVideo");
                }
            }
        });
    }

    /**
     * Errors are dropped, not even logged, when no reward listener is attached.
     */
    public void reportError(String channelId, String position, int code, String error) {
        if (rewardListener != null) {
            if (AppEnv.isDebuggable())
                LOG.D("ssp_reward_video_report", " onError  errorCode " + code + " msg " + error);
            rewardListener.reportAd(channelId, position, code, error);
        }
    }

    @Override
    public void loadAdInternal(Context context) {
        try {
            // The native loader and the load are both bound to the plugin's current activity; the
            // passed context is not used here.
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(PluginRely.getCurrActivity());
            LOG.I(tag, "load ad ,codeId = " + getBidToken());
            loadFullScreenAd(mTTAdNative, PluginRely.getCurrActivity(), getBidToken());
        } catch (Throwable e) {
            LOG.I(tag, "穿山甲初始化错误：" + e.getMessage());
            reportError("csj", positionId, 10000, "参数错误");
        }
    }

    @Override
    public String getAdSourceName() {
        return "csj";
    }
}
