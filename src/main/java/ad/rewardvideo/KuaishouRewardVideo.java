/*
 * Wraps one loaded Kuaishou reward video so the shared reward-video flow can show it and take part
 * in bidding. load() stores the event listener and posts the show to the main thread. That task
 * resets the rewarded and closed flags, builds a muted play config and attaches a fresh
 * KuaishouInteractionListener. The listener turns SDK callbacks into AdEventListener calls tagged
 * "kuaishou", sharing the outer callback and rewarded flag. onCompare() and onPriceChanged() pass
 * bidding outcomes back to the SDK ad.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import ad.store.AdRuntime;
import broadcast.MainThreadRunner;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class KuaishouRewardVideo extends BaseRewardVideoAd {
    public boolean rewarded;
    public boolean closed;
    public AdEventListener callback;
    public KsRewardVideoAd ad;

    public KuaishouRewardVideo(KsRewardVideoAd ad, String adSourceId) {
        this.ad = ad;
    }

    /**
     * 主动展示广告
     */
    private void showAd(final Activity act, final String position, final KsRewardVideoAd rewardVideoAd) {
        // Posted to the main handler, so load() returns before the ad is shown and the show runs
        // on the UI thread.
        MainThreadRunner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd == null) {
                    return;
                }
                rewarded = false;
                closed = false;
                KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(false) // 视频是否有声音
                        .build();
                // A new listener per show starts with shown and closeHandled false.
                rewardVideoAd.setRewardAdInteractionListener(new KuaishouInteractionListener(position));
                rewardVideoAd.showRewardVideoAd(act, videoPlayConfig);
            }
        });
    }



    @Override
    public void load(Activity act,String position,AdEventListener callback) {
        this.callback = callback;
        showAd(act,position,ad);
    }

    @Override
    public void onCompare(BaseRewardVideoAd bidAd) {
        if (ad != null) {
            AdExposureFailedReason reason = null;
            if (bidAd != null) {
                reason = new AdExposureFailedReason();
                reason.winEcpm = (int) bidAd.getPrice();
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("快手bidding videosendWinNotification!!! 失败价格:" + this.price + ", 第一名价格：" + (reason != null?reason.winEcpm:0) + ", 失败原因:" + 2);
            }
            ad.reportAdExposureFailed(2, reason);
        }
    }

    @Override
    public void onPriceChanged(double price) {
        if (ad != null) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("快手bidding videosendWinNotification!!! 胜出价格：" + this.price + ", 排名第二的价格为:" + price);
            }
            ad.setBidEcpm((int) price);
        }
    }



    @Override
    public String getSourceName() {
        return "kuaishou";
    }

    public class KuaishouInteractionListener implements KsRewardVideoAd.RewardAdInteractionListener {

        public boolean shown;
        public String position;

        public boolean closeHandled;

        public KuaishouInteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onAdClicked() {
            // closeHandled makes the click report fire once per listener, even if this is called
            // repeatedly; the rewarded flag chooses between onRewardedAdClick and onAdClick.
            if (closeHandled) {
                return;
            }
            closeHandled = true;

            if (callback != null) {
                if (rewarded) {
                    callback.onRewardedAdClick("kuaishou", position, true);
                } else {
                    callback.onAdClick("kuaishou", position);
                }
            }
        }

        @Override
        public void onPageDismiss() {
            closed = true;
            if (callback != null) {
                callback.onAdClose("kuaishou", position, false);
            }
        }

        @Override
        public void onRewardVerify() {
            // rewarded is set before the callbacks so onAdClicked() sees it. Both onRewardEarned and
            // onRewardVerify are sent from here.
            rewarded = true;
            if (callback != null) {
                callback.onRewardEarned("kuaishou", position);
            }
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " onRewardVerify " + " from kuaishou");
            }
            if (callback != null) {
                callback.onRewardVerify("kuaishou", position);
            }
        }

        @Override
        public void onVideoPlayError(int what, int extra) {
            // A play error only shows a toast and calls no AdEventListener method.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        @Override
        public void onVideoPlayStart() {
            // onAdShow is sent from here on the first play start, not from the show task. Any
            // later start on the same listener is ignored.
            if (shown) {
                return;
            }

            shown = true;

            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onAdShow " + " from kuaishou position " + position);
            }
            if (callback != null) {
                callback.onAdShow("kuaishou", position);
            }
        }



        @Override
        public void onExtraRewardVerify(int duration) {
        }

        @Override
        public void onVideoSkipToEnd(long skipTime) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "onVideoSkipToEnd " + " from kuaishou position " + position + " long l" + skipTime);
            }
        }

        @Override
        public void onRewardStepVerify(int playSecond, int totalSecond) {
        }

        @Override
        public void onVideoPlayEnd() {
            // onPlayEnd does not depend on onRewardVerify; a play end alone does not set rewarded.
            if (callback != null) {
                callback.onPlayEnd("kuaishou", position);
            }
        }
    }

}
