/*
 * Requests an iQiyi reward video through the fetcher base class and hands the result back as an
 * IqiyiRewardAd. The constructor builds the SDK's native request factory once. loadAdInternal()
 * uses that factory with the bid token as the slot code id. It reports either the wrapped ad
 * through notifyResult() or the failure through onError(), both tagged with positionId.
 */
package ad.rewardvideo;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyRewardVideoAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QyClientInfo;
import com.mcto.sspsdk.QySdk;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AppEnv;

public class IqiyiRewardLoader extends RewardVideoAdFetcher {
    public IQYNative nativeAd;

    public IqiyiRewardLoader() {
        initNative();
    }

    private void initNative(){
        QyClient adClient = QySdk.getAdClient();
        // Without an SDK client nativeAd stays null, and every later loadAdInternal() fails with
        // code 10000.
        if (adClient == null) {
            return;
        }

        QyClientInfo clientInfo = QyClientInfo.newQyAdsClientInfo().build();
        // 为ssp client设置请求信息
        adClient.setClientInfo(clientInfo);

        // 创建广告合作商请求工厂
        nativeAd = adClient.createAdNative(PluginRely.getAppContext());
    }



    @Override
    public String getAdSourceName() {
        return "aiqiyi";
    }

    @Override
    public void loadAdInternal(Context context) {
        IQYNative nativeAd = this.nativeAd;
        if (nativeAd == null) {
            onError(getAdSourceName(), positionId, 10000, "参数错误");
            return;
        }

        // Muted, orientation 1, with the code id taken from getBidToken().
        QyAdSlot qyAdSlot = QyAdSlot.newQyAwardAdSlot().codeId(getBidToken()).isMute(true).rewardVideoAdOrientation(1).build();
        // 加载广告
        nativeAd.loadRewardVideoAd(qyAdSlot, new IQYNative.RewardVideoAdListener() {
            public void onError(int code) {
                // The numeric code is reused as the message, so code 3 reaches onError with the
                // message "3".
                IqiyiRewardLoader.this.onError(getAdSourceName(), positionId, code, code + "");
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + " msg  from aiqiyi");
                }
            }

            @Override
            public void onRewardVideoAdLoad(IQyRewardVideoAd ad) {
                IqiyiRewardAd rewardVideo = new IqiyiRewardAd(ad, positionId);
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from csj");
                }

                notifyResult(rewardVideo);

            }
        });

    }
}
