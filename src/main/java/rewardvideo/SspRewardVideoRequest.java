/*
 * Fetcher for the "ssp" source. It checks the code id, builds an SspRewardVideoProxy wired to the
 * fetcher's reward listener, and creates the loader with the proxy's event listener. It then
 * attaches the loader to the proxy and starts the load.
 */
package rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.store.AdRuntime;
import ad.util.AppEnv;

public class SspRewardVideoRequest extends RewardVideoAdFetcher {

    public SspRewardVideoLoader adLoader;

    @Override
    public void loadAdInternal(Context context) {
        String appId = AdRuntime.getHost().getAppId();
        if (AppEnv.isDebuggable())
            LOG.E("ssp_api_reward_video", " ==== api requestAd ====  position " + positionId + " appId " + appId + " codeId " + getBidToken() + " rewardVideoAD " + adLoader);


        // An empty codeId is reported as error 10000, and no proxy or loader is created.
        if (TextUtils.isEmpty(codeId)) {
            if (AppEnv.isDebuggable())
                LOG.E("ssp_reward_video_report", "参数错误... ad position: " + positionId + " from ssp codeId: " + codeId);
            onError("ssp", positionId, 10000, "参数错误");
            return;
        }

        SspRewardVideoProxy wrapper = new SspRewardVideoProxy(null, positionId, adRequest);
        wrapper.setAdListener(rewardListener);

        // The loader gets the bid token as its code id, and its constructor already queries the
        // proxy's listener, which returns adRequest as placement config. setLoader follows, before
        // load(), so the proxy holds the loader it will later show.
        adLoader = new SspRewardVideoLoader(context, positionId, getBidToken(), wrapper.getEventListener());
        wrapper.setLoader(adLoader);
        this.adLoader.load();
    }

    @Override
    public String getAdSourceName() {
        return "ssp";
    }
}
