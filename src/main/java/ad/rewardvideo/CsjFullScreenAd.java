/*
 * Wraps one csj full-screen video that has already loaded, so it can be shown through
 * BaseRewardVideoAd. It turns the video's events into AdEventListener calls tagged "csj" and the
 * position id. A loader supplies the SDK ad with setAd and forwards show, bar-click and close to
 * onAdShown, onVideoBarClick and onRewardEarned. load() only shows the held ad, and the listener
 * it stores is the one those methods report to.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import ad.util.AppEnv;

public class CsjFullScreenAd extends BaseRewardVideoAd {

    public final String tag = "【CSJ激励插屏广告 ad】";

    public TTFullScreenVideoAd fullScreenAd;
    public AdEventListener listener;

    public CsjFullScreenAd(String positionId) {
        this.adSourceId = positionId;
        setExtra("rewardToInsert");
    }

    public void setAd(TTFullScreenVideoAd ad) {
        fullScreenAd = ad;
    }

    public void onVideoBarClick() {
        if (listener != null) {
            listener.onAdClick("csj", adSourceId);
        }
    }

    /**
     * Reports reward, then video completion, then close with false, in that order; with no
     * listener set, only the debug logs run.
     */
    public void onRewardEarned() {
        if (AppEnv.isDebuggable()) {
            LOG.I("ssp_reward_video_report", " onReward  from csj");
        }
        if (listener != null) {
            listener.onReward("csj", adSourceId);
        }

        if (listener != null) {
            listener.onVideoComplete("csj", adSourceId);
        }

        if (AppEnv.isDebuggable()) {
            LOG.D(tag, "setVideoClose");
        }
        if (listener != null) {
            listener.onAdClose("csj", adSourceId, false);
        }
    }

    public void onAdShown() {
        if (AppEnv.isDebuggable()) {
            LOG.D(tag, "setVideoShow");
        }
        if (listener != null) {
            listener.onAdShow("csj", adSourceId);
        }
    }

    @Override
    public void load(Activity activity, String codeId, AdEventListener listener) {
        this.listener = listener;
        if (fullScreenAd != null) {
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public String getSourceName() {
        return "csj";
    }
}
