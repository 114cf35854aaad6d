/*
 * Requests a Kuaishou reward video through the fetcher base class. loadAdInternal() turns the bid
 * token into a numeric scene id and asks the SDK load manager. It reports either the first
 * returned ad, wrapped as KuaishouRewardVideo, through notifyResult(), or a failure through
 * onError(), both tagged with positionId. In bidding mode the ad's eCPM is stored before the
 * result is delivered.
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

public class KuaishouRewardLoader extends RewardVideoAdFetcher {
    @Override
    public String getAdSourceName() {
        return "kuaishou";
    }

    @Override
    public void loadAdInternal(Context context) {
        loadRewardAd(getBidToken());
    }

    private void loadRewardAd(String slot) {
        // The slot string becomes the scene's long id through AdUtil.parseLongSafe().
        KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(slot))
                .build();
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        // Without a load manager no request is made, and the failure is reported as code 10002.
        if (loadManager == null) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " code: " + 10002 + " msg " + "加载激励视频广告错误" + " from " + "kuaishou");
            }
            onError("kuaishou", positionId, 10002, "加载激励视频广告错误");
            return;
        }
        loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + " msg " + msg + " from kuaishou");
                }
                KuaishouRewardLoader.this.onError("kuaishou", positionId, code, msg);
            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                // A null or empty list becomes error -1. With several ads only index 0 is used, so
                // a list of 3 yields one result.
                if (list != null && list.size() > 0) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from kuaishou");
                    }
                    KsRewardVideoAd ad = list.get(0);
                    // setEcpm() runs before notifyResult(), so the price is already recorded when
                    // the result is handed on.
                    if (isBidding()) {
                        setEcpm(ad.getECPM());
                    }
                    notifyResult(new KuaishouRewardVideo(ad, positionId));
                } else {
                    KuaishouRewardLoader.this.onError("kuaishou", positionId, -1, "list is null");
                }
            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

            }
        });
    }
}
