/*
 * Wraps a reward ad already loaded by the Klevin SDK under the "yky" source and plays it when
 * load() is called. showRewardAd() attaches a listener that maps each SDK callback onto
 * AdEventListener, then calls show(). Events are tagged with the position passed to load().
 */
package ad.reward;

import android.app.Activity;

import com.tencent.klevin.ads.ad.RewardAd;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;

import ad.util.AppEnv;

import event.AdEventListener;

public class YkyRewardAd extends BaseRewardVideoAd {
    public AdEventListener listener;
    public RewardAd rewardAd;

    /**
     * adSourceId is a field of the base class; this class keeps only the ad and the listener in
     * its own fields.
     */
    public YkyRewardAd(RewardAd rewardAd, String adSourceId) {
        this.rewardAd = rewardAd;
        this.adSourceId = adSourceId;
    }


    @Override
    public void load(Activity activity, String position, AdEventListener listener) {
        this.listener = listener;
        showRewardAd(activity, position, rewardAd);
    }

    @Override
    public String getSourceName() {
        return "yky";
    }

    private void showRewardAd(Activity activity, final String position, RewardAd ad) {
        // A null ad returns without any event, so the caller gets neither an error nor a close.
        if (ad == null) {
            return;
        }
        ad.setListener(new RewardAd.RewardAdListener() {
            private boolean closeSent;

            @Override
            public void onAdClick() {
                if (listener != null) {
                    // Every click is reported as a reward click with true, whether or not onReward
                    // has fired yet.
                    listener.onRewardAdClick("yky", position, true);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null && !closeSent) {
                    // onAdClosed() and onAdSkip() both send onAdClose, but only the first of them called for
                    // one show sends it to the listener.
                    closeSent = true;
                    listener.onAdClose("yky", position, false);
                }
            }

            @Override
            public void onAdError(int errorCode, String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", "游可赢 showAdTrue " + "onFail : " + errorCode + " msg : " + msg + " from " + "yky");
                }
                if (listener != null) {
                    // The SDK's error code is passed on, but its message is replaced by a fixed
                    // text and only the debug log shows the original. isPreLoad is false because
                    // this is a show error.
                    listener.onAdError(false, "yky", position, errorCode, "播放错误");
                }
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow("yky", position);
                }
                // 广告显示
            }

            @Override
            public void onAdSkip() {
                if (listener != null && !closeSent) {
                    closeSent = true;
                    listener.onAdClose("yky", position, false);
                }
                // 广告关闭
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onReward("yky", position);
                }
                // 奖励下发
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete("yky", position);
                }
                // 视频播放完毕
            }
        });
        // show() comes after setListener, so the callbacks from this show go through the listener
        // above.
        ad.show();
    }
}
