/*
 * Wraps one already-loaded reward-video ad from the openadsdk library and shows it, passing its
 * events to an AdEventListener under the source name "csj". load keeps the callback, then queues
 * the show on HttpClient.MainThread2, where it resets the per-show flags, attaches fresh download
 * and interaction listeners and starts the ad. The two inner listeners share the outer rewarded
 * and closed flags. rewarded is set when the video completes; after that, a bar click is reported
 * as a rewarded click and download toasts stop. closed silences toasts once the ad is gone.
 * Bidding outcomes go back to the ad through loss (onCompare) or win (onPriceChanged).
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
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.net.HttpClient;

public class CsjRewardVideoAd extends BaseRewardVideoAd {
    private TTRewardVideoAd rewardVideoAd;
    private final String tag = "CSJ4815RewardVideoAd";
    /**
     * Set by onVideoComplete and reset at each show. DownloadListener reads it to drop its
     * callbacks, and InteractionListener reads it to pick the click event.
     */
    private boolean rewarded;
    /**
     * Set by onAdClose and reset at each show. DownloadListener checks it so that no toast appears
     * after the ad has closed.
     */
    private boolean closed;
    private volatile DownloadListener downloadListener;

    private AdEventListener callback;

    public CsjRewardVideoAd(@NonNull TTRewardVideoAd rewardVideoAd,String adSourceId) {
        this.rewardVideoAd = rewardVideoAd;
        this.adSourceId = adSourceId;
    }

    @Override
    public void load(Activity ac, String position, AdEventListener callback) {
        // Stored before the show is queued, so it is already in place when the posted runnable
        // attaches listeners that read it.
        this.callback = callback;

        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // With no ad, the runnable returns and no callback is ever invoked for this load.
                if (rewardVideoAd == null) {
                    return;
                }
                rewardVideoAd.setPrice(null);

                // Reset on every show, so flags left over from an earlier show do not mute toasts
                // or change click reporting.
                rewarded = false;
                closed = false;
                // 展示前设置下载回调与交互回调
                rewardVideoAd.setShowDownLoadBar(true);
                // A new listener per show starts with downloading false, so the first active
                // download of this show produces a toast.
                downloadListener = new DownloadListener();
                rewardVideoAd.setDownloadListener(downloadListener);

                // The position is captured here, so every event from this show reports the
                // position passed to load.
                rewardVideoAd.setRewardAdInteractionListener(new InteractionListener(position));
                rewardVideoAd.showRewardVideoAd(ac);
            }
        });
    }

    @Override
    public void onCompare(BaseRewardVideoAd backup) {
        if (rewardVideoAd != null) {
            Double backUpPrice = null;
            if (backup != null) {
                backUpPrice = backup.getPrice();

            }
            // bidding 失败通知
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "穿山甲 videosendWinNotification!!! 失败价格：" + price + ", 第一名价格:"+ backUpPrice
                        + ", 失败原因:" + 102);
            }
            rewardVideoAd.loss(backUpPrice, "102", null);
        }
    }

    @Override
    public void onPriceChanged(double price1) {
        if (rewardVideoAd != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(tag + "穿山甲 videosendWinNotification!!! 胜出价格：" + price + ", 排名第二的价格为:"+ price1 );
            }
            rewardVideoAd.win(price1);
        }
    }

    @Override
    public String getSourceName() {
        return "csj";
    }


    // 广告的交互回调
    private class InteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
        private String position;

        private boolean shown;
        private boolean clicked;

        private InteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        }

        @Override
        public void onAdClose() {
            closed = true;
            if (callback != null) {
                callback.onAdClose("csj", position, false);
            }
        }

        @Override
        public void onAdShow() {
            if (shown) {
                return;
            }
            shown = true;
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", tag + "onAdShow  from csj position " + position);
            }
            if (callback != null) {
                callback.onAdShow("csj", position);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            // Only the first bar click is forwarded. If the video has already completed, it goes
            // out as onAdClick with true; otherwise it goes out as onVideoClick.
            if (clicked) {
                return;
            }
            clicked = true;
            if (callback != null) {
                if (rewarded) {
                    callback.onAdClick("csj", position, true);
                } else {
                    callback.onVideoClick("csj", position);
                }
            }
        }

        @Override
        public void onVideoComplete() {
            // From here on, download callbacks return early and a later first click is reported
            // through onAdClick.
            rewarded = true;

            if (callback != null) {
                callback.onVideoComplete("csj", position);
            }
        }

        @Override
        public void onVideoError() {
            // A playback error only shows a toast; the callback is not told about it.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        /**
         * onReward is reported on every call where rewardVerify is true. There is no once-only
         * guard here.
         */
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", tag + " onRewardVerify  from csj");
            }

            if (callback != null && rewardVerify) {
                callback.onReward("csj", position);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", tag + " onRewardVerify 新  from csj" );
            }
            // Forwards only the first three values, so errorCode and errorMsg do not reach the
            // callback.
            onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }

        @Override
        public void onSkippedVideo() {
        }
    }


    /**
     * Tracks whether a download is running, so each toast fires only when the state changes. For
     * example, active, active, paused gives one "downloading" toast and one "paused" toast.
     */
    private class DownloadListener implements TTAppDownloadListener {

        private boolean downloading;

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Once the video has completed, download progress is ignored entirely and the
            // downloading flag stays as it was.
            if (rewarded) {
                return;
            }
            if (!downloading) {
                downloading = true;

                // After close the flag still changes, but no toast is shown.
                if (!closed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载中，点击下载区域暂停 ");
                }
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewarded) {
                return;
            }
            // A pause with no running download is ignored, so repeated pause callbacks give at
            // most one toast.
            if (downloading) {
                downloading = false;
                if (!closed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载暂停，点击下载区域继续 ");
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (rewarded) {
                return;
            }
            // A failure resets the flag, so the next active callback shows the "downloading" toast
            // again.
            if (downloading) {
                downloading = false;
                if (!closed) {
                    AdUtil.showToast(AdRuntime.getContext(), " 下载失败，点击下载区域重新下载 ");
                }
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }
}
