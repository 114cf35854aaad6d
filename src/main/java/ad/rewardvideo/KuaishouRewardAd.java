/*
 * Wraps one already-loaded Kuaishou reward video so it can be shown and can take part in bidding.
 * load() stores the listener and posts playback to the main thread, where a fresh
 * InteractionListener is attached before showRewardVideoAd runs. That listener forwards SDK
 * playback events to the stored AdEventListener, tagged "kuaishou" and the position. The rewarded
 * and pageDismissed flags live on the outer object, are reset before each show and are set by the
 * listener. onCompare and onPriceChanged pass bidding outcomes back to the SDK ad.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import broadcast.MainThreadRunner;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.store.AdRuntime;

public class KuaishouRewardAd extends BaseRewardVideoAd {
    public KsRewardVideoAd ad;
    public AdEventListener callback;
    /**
     * Set by onRewardVerify and cleared before each show; onAdClicked reads it to choose between a
     * rewarded click report and a plain one.
     */
    public boolean rewarded;
    public boolean pageDismissed;


    public KuaishouRewardAd(KsRewardVideoAd ad, String codeId) {
        this.ad = ad;
    }


    /**
     * A new instance is attached for every show, so its clicked and shown flags limit click and
     * show reports to one each per playback.
     */
    public class InteractionListener implements KsRewardVideoAd.RewardAdInteractionListener {
        public String position;
        public boolean clicked, shown;

        public InteractionListener(String position) {
            this.position = position;
        }

        @Override
        public void onVideoSkipToEnd(long l) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "onVideoSkipToEnd  from kuaishou position " + position + " long l" + l);
        }

        @Override
        public void onAdClicked() {
            // Further SDK click callbacks for the same show are dropped after the first.
            if (clicked) {
                return;
            } else {
                clicked = true;
                if (callback != null) {
                    if (rewarded) {
                        callback.onRewardedAdClick("kuaishou", position, true);
                    } else {
                        callback.onAdClick("kuaishou", position);
                    }
                }
            }
        }

        @Override
        public void onVideoPlayStart() {
            // Only the first onVideoPlayStart() per show reports onAdShow; this class reports the show here
            // rather than right after showRewardVideoAd.
            if (shown) {
                return;
            } else {
                shown = true;
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_reward_video_report", "onAdShow  from kuaishou position " + position);
                if (callback != null) {
                    callback.onAdShow("kuaishou", position);
                }
            }
        }

        @Override
        public void onPageDismiss() {
            pageDismissed = true;
            if (callback != null) {
                callback.onAdClose("kuaishou", position, false);
            }
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            // A playback error only shows a fixed toast; the listener gets no event and the
            // rewarded flag keeps its value.
            AdUtil.showToast(AdRuntime.getContext(), "观看视频失败，奖励未到账哦~");
        }

        @Override
        public void onVideoPlayEnd() {
            if (callback != null) {
                callback.onPlayEnd("kuaishou", position);
            }
        }

        @Override
        public void onRewardStepVerify(int i, int i1) {

        }

        @Override
        public void onRewardVerify() {
            // Set before the callbacks so that a later click is reported through
            // onRewardedAdClick; onRewardVerify is sent before onReward.
            rewarded = true;
            if (callback != null) {
                callback.onRewardVerify("kuaishou", position);
            }
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", " onRewardVerify  from kuaishou");
            if (callback != null) {
                callback.onReward("kuaishou", position);
            }
        }
    }

    @Override
    public void load(final Activity activity, final String position, AdEventListener listener) {
        // Stored before playAd posts, because every listener event reads callback when it fires.
        this.callback = listener;
        playAd(activity, position, ad);
    }

    private void playAd(final Activity activity, final String position, final KsRewardVideoAd ad) {
        // The null check runs inside the posted runnable, so a null ad does nothing, silently,
        // after load() has returned.
        MainThreadRunner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    return;
                }
                rewarded = false;
                pageDismissed = false;
                KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();
                ad.setRewardAdInteractionListener(new InteractionListener(position));
                ad.showRewardVideoAd(activity, videoPlayConfig);
            }
        });
    }

    @Override
    public void onCompare(BaseRewardVideoAd winner) {
        if (this.ad != null) {
            AdExposureFailedReason reason = null;
            if (winner != null) {
                reason = new AdExposureFailedReason();
                reason.winEcpm = (int) winner.getPrice();
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("快手bidding videosendWinNotification!!! 失败价格:" + this.price +
                        ", 第一名价格：" + (reason == null ? 0 : reason.winEcpm) +
                        ", 失败原因:" + 2);
            }
            this.ad.reportAdExposureFailed(2, reason);
        }
    }

    @Override
    public void onPriceChanged(double secondBidPrice) {
        if (this.ad != null) {
            if (AppEnv.isDebuggable())
                AdLog.logError("快手bidding videosendWinNotification!!! 胜出价格：" + this.price + ", 排名第二的价格为:" + secondBidPrice);
            this.ad.setBidEcpm((int) secondBidPrice);
        }
    }

    @Override
    public String getSourceName() {
        return "kuaishou";
    }


}
