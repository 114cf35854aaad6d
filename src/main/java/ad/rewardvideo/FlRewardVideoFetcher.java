/*
 * Loads a fenglanSDK reward video and delivers it as a FlRewardVideoAd. Each load builds a muted
 * RewardVideoAd from the host's app id and the bid token, wraps it as currentAd and starts
 * loading. One listener instance serves every load. It reports the cached event through
 * notifyResult, reports errors through rewardListener.reportAd, and forwards show, close, click,
 * reward and completion events to whichever wrapper is current.
 */
package ad.rewardvideo;

import android.content.Context;

import com.maplehaze.adsdk.video.RewardVideoAd;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.store.AdRuntime;
import ad.util.DeviceInfo;

public class FlRewardVideoFetcher extends RewardVideoAdFetcher {

    private static final String TAG = "枫岚 FlRewardVideoFetcher ";

    /**
     * Copies the OAID from the ad config into DeviceInfo before any load.
     */
    public FlRewardVideoFetcher() {
        DeviceInfo.oaid = AdRuntime.getHost().getAdConfig().getOaid();
    
    }

    /**
     * Replaced on every load; the shared listener always forwards to the latest wrapper.
     */
    private FlRewardVideoAd currentAd;

    @Override
    public void loadAdInternal(Context context) {
        LOG.D(TAG, "初始化");
    
        RewardVideoAd ad = new RewardVideoAd(
                context,
                AdRuntime.getHost().getFlAppId(),
                getBidToken(),
                1,
                videoListener
        );
        ad.setMute(true);
        // The wrapper is created before loadAd, so the cached callback has a result to deliver.
        currentAd = new FlRewardVideoAd(positionId);
        currentAd.setVideoAd(ad);
        ad.loadAd();
    }


    @Override
    public String getAdSourceName() {
        return "fenglanSDK";
    }

    /**
     * Its shown and rewardFinished flags belong to this single listener, so they persist across
     * loads for the fetcher's whole lifetime rather than resetting per ad.
     */
    private final RewardVideoAd.RewardVideoListener videoListener =
            new RewardVideoAd.RewardVideoListener() {
                private boolean shown;
                private boolean rewardFinished;

                @Override
                public void onADCached() {
                    if (currentAd != null) {
                        notifyResult(currentAd);
                    }
                }

                @Override
                public void onADError(int error) {
                    String errormsg = "onADError:" + error;
                    // Errors bypass onError and go straight to reportAd with the SDK's code and a
                    // fixed message; nothing is reported if rewardListener is null.
                    if (rewardListener != null) {
                        rewardListener.reportAd("fenglanSDK", positionId, error, "加载激励视频广告错误");
                    }
                }

                @Override
                public void onADShow() {
                    if (shown) {
                        return;
                    }
                    shown = true;
                
                    if (currentAd != null) {
                        currentAd.notifyAdShown();
                    }
                }

                @Override
                public void onADClosed() {
                    if (currentAd != null) {
                        currentAd.notifyAdClosed();
                    }
                }

                @Override
                public void onADClicked() {
                    // Only the first click is forwarded, and it is reported as a finished reward.
                    if (rewardFinished) {
                        return;
                    }
                    rewardFinished = true;

                    if (currentAd != null) {
                        currentAd.notifyRewardFinished();
                    }
                }

                @Override
                public void onReward() {
                    if (currentAd != null) {
                        currentAd.notifyRewardVerify();
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (currentAd != null) {
                        currentAd.notifyAdRewarded();
                    }

                }


            };
}
