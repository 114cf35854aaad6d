/*
 * A fetcher loads a GDT reward video without playing it and passes the SDK events to a
 * GdtRewardVideoWrapper, which reports back through the inherited rewardListener. loadAdInternal
 * clears the disposed flag and rejects an empty code id with error 10000. It then wires the
 * wrapper with a price callback that sets the eCPM only while bidding, builds the RewardVideoAD
 * with the wrapper's listener, hands that ad back to the wrapper and starts loading.
 */
package ad.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import ad.fetch.RewardVideoAdFetcher;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.torbedor.utils.LOG;

public class GdtRewardVideoLoader extends RewardVideoAdFetcher {

    private RewardVideoAD rewardVideoAD;
    private boolean videoLoading;
    private boolean videoLoaded;

    @Override
    public void loadAdInternal(Context context) {
        String appId = AdRuntime.getHost().getAppId();
        String position = this.positionId;
        // The code id passed to the SDK comes from the bid token.
        String codeId = getBidToken();
        this.isDisposed = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " ==== gdt showAd ====  position " + position + " appId " + appId + " codeId " + codeId + " isVideoLoaded " + videoLoaded
                    + " isVideoLoading " + videoLoading + " rewardVideoAD " + rewardVideoAD);
        }
        videoLoaded = false;
        if (TextUtils.isEmpty(this.codeId)) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_reward_video_report", "参数错误... ad position: " + position + " from gdt codeId: " + this.codeId);
            }
            onError("gdt", position, 10000, "参数错误");
            return;
        }
        // The wrapper starts with no ad because its listener has to exist before RewardVideoAD can
        // be built; the ad is attached two steps later.
        GdtRewardVideoWrapper wrapper = new GdtRewardVideoWrapper(null, this.positionId);
        wrapper.setCallback(this.rewardListener);
        wrapper.setPriceCallback(new GdtRewardVideoLoader.PriceCallback() {
            @Override
            public void onPriceReceived(int price) {
                // The price reported on load updates the eCPM only for bidding requests and is
                // ignored otherwise.
                if (isBidding()) {
                    setEcpm(price);
                }
            }
        });
        rewardVideoAD = new RewardVideoAD(context, codeId, wrapper.getListener(), false);
        wrapper.setRewardVideoAD(rewardVideoAD);
        rewardVideoAD.loadAD();
        // Set after loadAD returns; nothing in this class clears it afterwards.
        videoLoading = true;
    }

    @Override
    public void onError(String adSource, String position, int errorCode, String msg) {
        // Same remapping as in the wrapper: for example, (-1, "") becomes (10001, "播放错误") before
        // it goes to the fetcher.
        if (errorCode == -1) {
            errorCode = 10001;
            msg = "播放错误";
        }
        super.onError(adSource, position, errorCode, msg);
    }

    @Override
    public String getAdSourceName() {
        return "gdt";
    }

    public interface PriceCallback {
        void onPriceReceived(int price);
    }
}
