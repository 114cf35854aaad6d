/*
 * Requests a CSJ reward video ad in preload mode, using the bid token as code id, and passes each
 * loaded ad, wrapped in CsjRewardVideo2, to notifyResult. In bidding mode it first reads a price
 * from the ad's media extra info into the ecpm. Failure to create the SDK loader, or a failed
 * load, is reported through onError with the source name csj.
 */
package ad.rewardvideo;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AppEnv;

public class CsjRewardVideoLoader extends RewardVideoAdFetcher {

    public final String tag = "【csj激励视频】";

    /**
     * Set true when a request starts and cleared only in the error callback.
     */
    public boolean loading;

    public TTAdNative adNative;

    private void loadAd(String codeId) {
        loading = true;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setMediaExtra("media_extra") //用户透传的Extra
                .setOrientation(1)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        //请求广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            // Captures the position id at request time, so the error report names the position
            // that was requested even if positionId changes later.
            public final String position = CsjRewardVideoLoader.this.positionId;

            @Override
            public void onError(int code, String message) {
                loading = false;
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + " msg " + message + " from csj");
                }
                CsjRewardVideoLoader.this.onError("csj", position, code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from csj");
                }
                if (rewardListener != null) {
                    CsjRewardVideo2 csjAd = new CsjRewardVideo2(ttRewardVideoAd, positionId);
                    // Example: a price entry of 1500 becomes the string 1500 and an ecpm of
                    // 1500.0. A missing entry becomes the string null, fails to parse and is
                    // logged, and the ad is still delivered without setting the ecpm.
                    if (isBidding() && ttRewardVideoAd.getMediaExtraInfo() != null) {
                        try {
                            if (AppEnv.isDebuggable()) {
                                LOG.D(tag, "bidding price :" + ttRewardVideoAd.getMediaExtraInfo().get("price"));
                            }

                            setEcpm(Double.parseDouble("" + ttRewardVideoAd.getMediaExtraInfo().get("price")));
                        } catch (Throwable tr) {
                            LOG.D(tag, tr.getMessage());
                        }
                    }

                    notifyResult(csjAd);
                }
            }

            // Both cache callbacks only log or do nothing; delivery happens on load.
            @Override
            public void onRewardVideoCached() {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoCached  from csj");
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            }

        });
    }

    private void reportParamError() {
        onError("csj", positionId, 10000, "参数错误");
    }

    @Override
    public void loadAdInternal(Context context) {
        try {
            adNative = TTAdSdk.getAdManager().createAdNative(context);
            // A null native loader and any exception during creation or request both map to error
            // code 10000.
            if (adNative == null) {
                reportParamError();
                return;
            }
            loadAd(getBidToken());
        } catch (Exception e) {
            reportParamError();
        }
    }

    @Override
    public String getAdSourceName() {
        return "csj";
    }
}
