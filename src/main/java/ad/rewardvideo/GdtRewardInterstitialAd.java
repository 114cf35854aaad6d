/*
 * Presents a gdt unified interstitial as a reward-video ad, marked with the extra
 * "rewardToInsert". GdtRewardInterstitialFetcher calls the notify methods from its SDK listener.
 * Closing the ad is the point where the reward, video completion and close are all reported, in
 * that order.
 */
package ad.rewardvideo;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import event.AdEventListener;
import ad.util.AppEnv;

public class GdtRewardInterstitialAd extends BaseRewardVideoAd {

    private final String tag = "【gdt激励插屏广告 ad】";

    private UnifiedInterstitialAD interstitialAd;
    private AdEventListener callback;

    public GdtRewardInterstitialAd(String placementId) {
        this.adSourceId = placementId;
        setExtra("rewardToInsert");
    }

    public void setInterstitialAd(UnifiedInterstitialAD ad) {
        this.interstitialAd = ad;
    }

    public void notifyRewardFinished() {
        if (callback != null) callback.onAdClick("gdt", adSourceId, true);
    }

    /**
     * The reward and video completion are reported on close, whether or not playback finished,
     * followed by the close itself.
     */
    public void notifyVideoClosed() {
        if (AppEnv.isDebuggable()) {
            LOG.I("ssp_reward_video_report", " onReward  from gdt");
        }
        if (callback != null) callback.onReward("gdt", adSourceId);
        if (callback != null) callback.onVideoComplete("gdt", adSourceId);
        LOG.D(tag, "onVideoClose");
        if (callback != null) {
            callback.onAdClose("gdt", adSourceId, false);
        }
    }

    /**
     * Only logs; completion is reported to the callback in notifyVideoClosed instead.
     */
    public void notifyVideoComplete() {
        LOG.D(tag, "onVideoComplete");
    }

    public void notifyAdShown() {
        if (callback != null) callback.onAdShow("gdt", adSourceId);
    }


    @Override
    public void load(Activity activity, String position, AdEventListener callback) {
        // Logs a new Throwable so the log shows the call stack that reached this show.
        LOG.e(tag, new Throwable());
        LOG.D(tag, "showAd");
        this.callback = callback;
        // Without an interstitial, the callback is stored but nothing is shown.
        if (interstitialAd != null) interstitialAd.show();
    }

    @Override
    public String getSourceName() {
        return "gdt";
    }
}
