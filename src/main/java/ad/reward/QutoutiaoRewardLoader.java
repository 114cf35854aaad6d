/*
 * Fetches one Qutoutiao reward video for the fetcher framework. On success it wraps the ad in
 * QutoutiaoRewardAd and passes it to notifyResult() so it can be shown later; failures go through
 * onError() with a source name and a code. The slot ID comes from getBidToken(), and in bidding
 * mode the ad's own eCPM is recorded before the result is delivered.
 */
package ad.reward;

import android.content.Context;
import android.os.Bundle;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;

import ad.fetch.RewardVideoAdFetcher;

import ad.util.AppEnv;

import org.json.JSONException;
import org.json.JSONObject;

public class QutoutiaoRewardLoader extends RewardVideoAdFetcher {
    /**
     * Filled once per loader by the instance initializer with a JSON string of UI texts under the
     * key "descriptions", and sent with every request as the extra bundle. If a put throws, the
     * bundle is left without that key.
     */
    public Bundle extras = new Bundle();
    {
        JSONObject descriptions = new JSONObject();
        try {
            descriptions.put("countdown_award_des", "可领奖励");
            descriptions.put("close_dialog_des", "观看完整广告可获得奖励");
            descriptions.put("close_dialog_exit_des", "放弃奖励");
            descriptions.put("countdown_wait_des", "奖励即将到账");
            descriptions.put("countdown_success_des", "奖励已到账");
            descriptions.put("countdown_repeat_des", "不能重复领奖励");
            descriptions.put("countdown_fail_des", "加奖励失败");
            extras.putString("descriptions", descriptions.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAdInternal(Context context) {
        AdRequestParam adRequestParam = new AdRequestParam.Builder()
                .adslotID(getBidToken())
                .adType(4).extraBundle(extras)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(IMultiAdObject ad) {
                        if (ad != null) {
                            if (AppEnv.isDebuggable()) {
                                LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad " + " from qutoutiao");
                            }
                            BaseRewardVideoAd rewardVideoAd = new QutoutiaoRewardAd(ad, positionId);
                            // setEcpm runs before notifyResult, so the bid price is already in
                            // place when the result is handed on; outside bidding the eCPM is
                            // never read.
                            if (isBidding()) {
                                int ecpmFrom = ad.getECPM();  // 趣头条的ecpm
                                setEcpm(ecpmFrom);
                            }
                            notifyResult(rewardVideoAd);
                        } else {
                            // The error code tells the three failure routes apart: -1 for a null
                            // ad, 0 for an SDK failure carrying its own message, and 10002 when no
                            // request object could be created.
                            onError(
                                    "qutoutiao",
                                    positionId,
                                    -1,
                                    "ad is null");
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        if (AppEnv.isDebuggable()) {
                            LOG.E("ssp_reward_video_report", " msg " + msg + " from qutoutiao");
                        }
                        onError("qutoutiao",
                                positionId, 0, msg);
                    }
                }).build();

        // If the SDK returns no request object, the request is never sent and an error is reported
        // at once instead of through a callback.
        IMultiAdRequest adRequest = AiClkAdManager.getInstance().createAdRequest();
        if (adRequest != null) {
            adRequest.invokeADV(adRequestParam);
        } else {
            int code = 10002;
            String msg = "加载激励视频广告错误";
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", " code: " + code + " msg " + msg + " from " + "qutoutiao");
            }
            onError("qutoutiao", positionId, code, msg);
        }
    }

    @Override
    public String getAdSourceName() {
        return "qutoutiao";
    }

}
