/*
 * Requests one full-screen video ad from the Kwad SDK for this fetcher's slot and hands it on
 * wrapped in a KsFullScreenAdapter. loadAdInternal builds the scene from the bid token, and the
 * load callback either reports an error through onError or keeps the ad, records its eCPM when
 * bidding, and passes the adapter to notifyResult. rewardCountDown is only carried through to the
 * adapter.
 */
package ad.rewardvideo;

import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.torbedor.utils.LOG;

import java.util.List;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AdUtil;

/**
 * 快手全屏激励视频广告拉取器
 */
public class KsFullScreenVideoFetcher extends RewardVideoAdFetcher {

    public static final String TAG = "KsFullScreenVideoFetcher";

    public final int rewardCountDown;
    public KsFullScreenVideoAd fullScreenAd = null;

    public KsFullScreenVideoFetcher(int rewardCountDown) {
        super();
        this.rewardCountDown = rewardCountDown;
        LOG.I(TAG, "KsFullScreenVideoFetcher" );
    }

    @Override
    public String getAdSourceName() {
        return "kuaishou";
    }

    @Override
    public void loadAdInternal(Context context) {
        String codeId = getBidToken();
        // The bid token doubles as the slot id and is parsed with parseLongSafe.
        KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(codeId)).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String s) {
                LOG.E(TAG, "onErrorcode:" +code+"msg:"+s);
                KsFullScreenVideoFetcher.this.onError("kuaishou", positionId, code, s);
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                // Only the first ad in the list is used; a null or empty list is reported as error
                // -1.
                if(list != null && list.size() > 0){
                    fullScreenAd = list.get(0);
                    LOG.I(TAG, "全屏视频\u2f34告数据请求且资源缓存成功");
                    if(isBidding()){
                        setEcpm(fullScreenAd.getECPM());
                    }
                    KsFullScreenAdapter adapter = new KsFullScreenAdapter(fullScreenAd, rewardCountDown);
                    notifyResult(adapter);
                }else{
                    KsFullScreenVideoFetcher.this.onError("kuaishou", positionId,-1, "list is null");
                }
            }

            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {
                // Only logged; the adapter is created in onFullScreenVideoAdLoad.
                LOG.I(TAG, "全屏视频\u2f34告数据请求成功");
            }
        });
    }
}
