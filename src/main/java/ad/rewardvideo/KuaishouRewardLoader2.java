/*
 * Fetches one Kuaishou reward video for the RewardVideoAdFetcher pipeline without showing it.
 * loadAdInternal passes the fetcher's ad id to loadAd, which asks the SDK load manager for reward
 * videos. The first ad returned is wrapped in a KuaishouRewardAd and handed to notifyResult. A
 * missing load manager, an SDK error or a null or empty list goes to onError instead, with code
 * 10002, the SDK's code or -1.
 */
package ad.rewardvideo;

import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.torbedor.utils.LOG;

import java.util.List;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class KuaishouRewardLoader2 extends RewardVideoAdFetcher {
    @Override
    public void loadAdInternal(Context context) {
        loadAd(getAdId());
    }

    /**
     * 加载快手广告
     *
     * @param adId 广告id
     */
    private void loadAd(String adId) {
        final KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(adId)).build();
        final KsLoadManager loadManager = KsAdSDK.getLoadManager();
        if (null == loadManager) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", " code: " + 10002 + " msg " + "加载激励视频广告错误" + " from " + "kuaishou");
            onError("kuaishou", positionId, 10002
                    , "加载激励视频广告错误");
            return;
        }
        loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_reward_video_report", " code: " + i + " msg " + s + " from kuaishou");
                KuaishouRewardLoader2.this.onError("kuaishou", positionId, i, s);
            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                if (null != list && list.size() > 0) {
                    if (AppEnv.isDebuggable())
                        LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from kuaishou");
                    final KsRewardVideoAd ad = list.get(0);
                    // In bidding mode the ad's own eCPM is recorded before notifyResult, so the
                    // price is already set when the result is delivered.
                    if (isBidding())
                        setEcpm(ad.getECPM());
                    notifyResult(new KuaishouRewardAd(ad, positionId));
                } else {
                    KuaishouRewardLoader2.this.onError("kuaishou", positionId, -1, "list is null");
                }
            }
        });
    }


    @Override
    public String getAdSourceName() {
        return "kuaishou";
    }

}
