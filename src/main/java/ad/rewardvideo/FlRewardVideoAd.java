/*
 * Holds a fenglanSDK RewardVideoAd built by FlRewardVideoFetcher and relays its events to an
 * AdEventListener, using the placement id as the position. The fetcher's SDK listener calls the
 * notify methods. The callback is only stored by load, so any notify before load is dropped.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.maplehaze.adsdk.video.RewardVideoAd;

import ad.BaseRewardVideoAd;
import event.AdEventListener;

public class FlRewardVideoAd extends BaseRewardVideoAd {

    RewardVideoAd videoAd;
    AdEventListener callback;

    public FlRewardVideoAd(String placementId) {
        this.adSourceId = placementId;
    }

    /**
     * A finished reward is reported as a click with its flag set to true.
     */
    public void notifyRewardFinished() {
        if (callback != null) callback.onAdClick("fenglanSDK", adSourceId, true);
    }

    public void notifyAdClosed() {
        if (callback != null) callback.onAdClose("fenglanSDK", adSourceId, false);
    }

    public void notifyAdShown() {
        if (callback != null) callback.onAdShow("fenglanSDK", adSourceId);
    }

    public void notifyRewardVerify() {
        if (callback != null) callback.onReward("fenglanSDK", adSourceId);
    }

    public void notifyAdRewarded() {
        if (callback != null) callback.onVideoComplete("fenglanSDK", adSourceId);
    }

    public void setVideoAd(RewardVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void load(Activity ac, String position, AdEventListener callback) {
        this.callback = callback;
        // If no SDK ad has been set, the callback is still stored but nothing is shown.
        if (videoAd != null) videoAd.showAd(ac);
    }

    @Override
    public String getSourceName() {
        return "fenglanSDK";
    }
}
