/*
 * Adapts one loaded CSJ reward video ad to BaseRewardVideoAd: load shows it and routes SDK events
 * to an AdEventListener, and the bidding hooks pass win or loss prices back to the SDK. Two flags
 * shared by the inner listeners steer what the user sees: videoClosed is set on video completion
 * and rewarded on ad close, and both are reset at each show. Once videoClosed is set, clicks
 * become after-video clicks, and download toasts stop once either flag is set.
 */
package ad.rewardvideo;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import ad.net.HttpClient;
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class CsjRewardVideo2 extends BaseRewardVideoAd {

    public boolean rewarded;
    public boolean videoClosed;

    public AdEventListener listener;
    public volatile AppDownloadListener2 downloadListener;
    public TTRewardVideoAd rewardVideoAd;

    public CsjRewardVideo2(@NonNull TTRewardVideoAd rewardVideoAd, String adSoudeId ) {
        this.rewardVideoAd = rewardVideoAd;
        this.adSourceId = adSoudeId;
    }

    @Override
    public void load(final Activity activity, final String position, AdEventListener listener) {

        this.listener = listener;
        // Showing is deferred to HttpClient.mainHandler; the listener is stored before the post so
        // callbacks that follow the show can find it.
        HttpClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd == null) {
                    return;
                }

                rewardVideoAd.setPrice(null);
                // Flags are reset before the listeners are attached, so a reshow starts with
                // toasts and normal clicks enabled.
                videoClosed = false;
                rewarded = false;

                //设置下载监听器
                rewardVideoAd.setShowDownLoadBar(true);
                // A fresh download listener per show starts with its downloading flag cleared.
                rewardVideoAd.setDownloadListener(downloadListener = new AppDownloadListener2());

                rewardVideoAd.setRewardAdInteractionListener(new InteractionListener(position));
                rewardVideoAd.showRewardVideoAd(activity);


                // onAdShow is sent right after the show call returns, not from the SDK's onAdShow
                // callback, which only logs.
                if (CsjRewardVideo2.this.listener != null) {
                    CsjRewardVideo2.this.listener.onAdShow(getSourceName(), position);
                }
            }
        });
    }


    @Override
    public void onCompare(BaseRewardVideoAd winner) {
        if (rewardVideoAd != null) {
            Double winPrice = null;
            if (winner != null) {
                winPrice = winner.getPrice();
            }

            if (AppEnv.isDebuggable()) {
                AdLog.logError("穿山甲 videosendWinNotification!!!"
                        + " 失败价格：" + this.price
                        + ", 第一名价格:" + winPrice
                        + ", 失败原因:" + "102"
                );
            }
            this.rewardVideoAd.loss(winPrice, "102", null);
        }
    }

    @Override
    public void onPriceChanged(double newPrice) {
        if (rewardVideoAd != null) {

            if (AppEnv.isDebuggable()) {
                AdLog.logError("穿山甲 videosendWinNotification!!!"
                        + " 胜出价格：" + this.price
                        + ", 排名第二的价格为:" + newPrice
                );
            }

            this.rewardVideoAd.win(newPrice);
        }
    }

    @Override
    public String getSourceName() {
        return "csj";
    }

    public class AppDownloadListener2 implements TTAppDownloadListener {

        /**
         * Tracks the last reported state so each toast fires only on a change: for example active,
         * active, paused shows one download-started toast and one paused toast.
         */
        public boolean downloading;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long l, long l1, String s, String s1) {
            // Once the video has completed, download progress changes neither the flag nor the
            // screen.
            if (videoClosed) {
                return;
            }
            // The flag changes even when the rewarded check suppresses the toast.
            if (!downloading) {
                downloading = true;
                if (!rewarded) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载中，点击下载区域暂停 ");
                }
            }
        }

        @Override
        public void onDownloadPaused(long l, long l1, String s, String s1) {
            if (videoClosed) {
                return;
            }
            if (downloading) {
                downloading = false;
                if (!rewarded) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载暂停，点击下载区域继续 ");
                }
            }
        }

        @Override
        public void onDownloadFailed(long l, long l1, String s, String s1) {
            if (videoClosed) {
                return;
            }
            if (downloading) {
                downloading = false;
                if (!rewarded) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载失败，点击下载区域重新下载 ");
                }
            }
        }

        @Override
        public void onDownloadFinished(long l, String s, String s1) {

        }

        @Override
        public void onInstalled(String s, String s1) {

        }
    }

    public class InteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        public String position;

        public InteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onAdShow() {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onAdShow  from csj position " + position);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (listener != null) {
                // A click after video completion is reported as an after-video click with the flag
                // true.
                if (videoClosed) {
                    listener.onAdClickAfterVideo(getSourceName(), position, true);
                } else {
                    listener.onAdClick(getSourceName(), position);
                }
            }
        }

        @Override
        public void onAdClose() {
            // Setting rewarded here silences download toasts for the rest of this show.
            rewarded = true;
            if (listener != null) {
                listener.onAdClose(getSourceName(), position, false);
            }
        }

        @Override
        public void onVideoError() {
            // Only the user sees this error; no listener event is sent.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        @Override
        public void onVideoComplete() {
            videoClosed = true;
            if (listener != null) {
                listener.onVideoComplete(getSourceName(), position);
            }
        }

        @Override
        public void onRewardArrived(boolean b, int i, Bundle bundle) {

        }

        /**
         * The reward is reported only when the verify flag b is true.
         */
        @Override
        public void onRewardVerify(boolean b, int i, String s) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify  from csj");
            }
            if (b && listener != null) {
                listener.onReward(getSourceName(), position);
            }
        }

        @Override
        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify 新 " + " from csj");
            }
            // The extended verify callback ignores its extra arguments and reuses the
            // three-argument path.
            onRewardVerify(b, i, s);
        }

        @Override
        public void onSkippedVideo() {
        }
    }
}
