/*
 * Loads one reward video for the yky source through the SDK's RewardAd, using the base fetcher's
 * bid token as the numeric position id. A load error goes to onError with the SDK code and a fixed
 * message. A loaded ad is wrapped in YkyRewardAd with positionId and passed to notifyResult.
 * onVideoPrepared does nothing.
 */
package ad.reward;

import android.content.Context;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AppEnv;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.torbedor.utils.LOG;

public class RewardVideoAd2 extends RewardVideoAdFetcher {

    @Override
    public void loadAdInternal(Context context) {
        loadRewardAd(getBidToken());
    }

    private void loadRewardAd(String str) {
        RewardAdRequest.Builder rewardCount = new RewardAdRequest.Builder();
        // Integer.parseInt throws NumberFormatException for a token that is not a plain integer,
        // null included, before any request is sent; one muted ad is requested with a reward time
        // of 30.
        rewardCount.autoMute(true).setRewardTime(30).setPosId(Integer.parseInt(str)).setAdCount(1);

        RewardAd.load(rewardCount.build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onAdLoadError(final int code, final String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", "游可赢 loadTrue onFail : " + code + " msg : " + msg + " from yky");
                }
                onError("yky", positionId, code, "播放错误");
            }

            @Override
            public void onAdLoaded(final RewardAd rewardAd) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", "游可赢 onAdLoaded");
                }
                notifyResult(new YkyRewardAd(rewardAd, positionId));
            }

            @Override
            public void onVideoPrepared(final RewardAd rewardAd) {
            }
        });
    }

    @Override
    public String getAdSourceName() {
        return "yky";
    }
}
