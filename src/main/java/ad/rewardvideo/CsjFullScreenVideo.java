/*
 * Wraps an already loaded full-screen video ad and relays its lifecycle to an AdEventListener
 * under the source name csj. load only stores the listener and shows the held ad. The loader that
 * built this object calls onAdShown, onClick and onVideoComplete from the SDK's interaction
 * callbacks, so load must have set the listener before those events arrive.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import ad.util.AppEnv;

public class CsjFullScreenVideo extends BaseRewardVideoAd {
    public final String tag = "【CSJ4815激励插屏广告 ad】";

    public TTFullScreenVideoAd fullScreenAd;
    public AdEventListener listener;

    public CsjFullScreenVideo(String adSourceId) {
        this.adSourceId = adSourceId;
        setExtra("rewardToInsert");
    }

    public void setFullScreenAd(TTFullScreenVideoAd ttFullScreenVideoAd) {
        fullScreenAd = ttFullScreenVideoAd;
    }

    public void onClick() {
        if (listener != null) {
            listener.onAdClick("csj", adSourceId);
        }
    }

    /**
     * Called when the ad is closed, so one close yields reward, video-complete and close events in
     * that order, each skipped if load was given no listener.
     */
    public void onVideoComplete() {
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
    public String getSourceName() {
        return "csj";
    }

    @Override
    public void load(final Activity activity, String position, AdEventListener listener) {
        this.listener = listener;
        // With no ad set, nothing is shown and no event is sent.
        if (fullScreenAd != null) {
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }
}
