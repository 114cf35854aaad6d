/*
 * Requests a reward-video ad from the openadsdk native loader and hands it back to the fetcher
 * base as a CsjRewardVideoAd. loadAdInternal creates the loader and uses the bid token as the slot
 * code id. A null loader, or an exception while creating it or while building the request, is
 * reported as error 10000. The async listener either forwards the SDK's error code or wraps the
 * loaded ad. When bidding, it first sets the eCPM from the ad's "price" media-extra entry.
 */
package ad.rewardvideo;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;
import ad.util.AppEnv;

public class CsjRewardVideoFetcher extends RewardVideoAdFetcher {

    private TTAdNative adNative;
    /**
     * Set true when a request starts and cleared on error or on load; nothing in this class reads
     * it.
     */
    private boolean loading;

    private final String tag = "【csj4815激励视频】";

    @Override
    public void loadAdInternal(Context context) {
        try {
            // Creation is guarded twice: a null return and a thrown exception both end in
            // reportParamError without sending any request.
            adNative = TTAdSdk.getAdManager().createAdNative(context);

            if (adNative == null) {
                reportParamError();
                return;
            }
        } catch (Exception e) {
            reportParamError();
            return;
        }

        String key = "";
        try {
            // The bid token becomes the slot's code id. An exception from getting the token or
            // from requestRewardVideo is also reported as error 10000.
            key = getBidToken();
            requestRewardVideo(key);
        } catch (Exception e) {
            reportParamError();
        }

    }

    @Override
    public String getAdSourceName() {
        return "csj";
    }

    private void reportParamError() {
        // Uses the fetcher's current positionId; 10000 is the fixed code for every setup failure
        // in this class.
        onError("csj", positionId, 10000, "参数错误");
    }

    private void requestRewardVideo(final String key) {
        // loading is cleared when the request ends, in onError or when the ad loads.
        loading = true;
        // Requests a vertical ad with a 1080x1920 accepted image size and deep-link support, using
        // the PRELOAD load type.
        AdSlot slot = new AdSlot.Builder().setCodeId(key)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        // 请求广告
        adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            // Captured when the request is made, so an error is reported against this request's
            // position even if positionId changes later.
            private final String position = positionId;

            @Override
            public void onError(int code, String message) {
                loading = false;
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " code: " + code + " msg " + message + " from csj");
                }

                CsjRewardVideoFetcher.this.onError("csj", position, code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                loading = false;
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoAdLoad  from csj");
                }

                // With no rewardListener, the loaded ad is dropped and nothing is reported.
                if (rewardListener != null) {
                    CsjRewardVideoAd rewardAd = new CsjRewardVideoAd(ad, positionId);
                    if (isBidding() && ad.getMediaExtraInfo() != null) {//csj 上报价格
                        try {
                            if (AppEnv.isDebuggable()) {
                                LOG.D(tag, "bidding price :" + String.valueOf(ad.getMediaExtraInfo().get("price")));
                            }
                            // The price is parsed from its string form. For example, an entry of
                            // 12.5 becomes "12.5" and then 12.5. A missing key yields "null",
                            // which fails to parse. The Throwable is caught and logged, the eCPM
                            // keeps its earlier value, and the ad is still delivered.
                            setEcpm(Double.parseDouble(""+ String.valueOf(ad.getMediaExtraInfo().get("price"))));
                        } catch (Throwable e) {
                            LOG.D(tag, e.getMessage());
                        }
                    }
                    notifyResult(rewardAd);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoCached() {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_reward_video_report", " onRewardVideoCached  from csj");
                }
            }
        });
    }

}
