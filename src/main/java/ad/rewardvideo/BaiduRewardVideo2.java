/*
 * Loads a Baidu reward video for the fetcher. loadAdInternal wraps positionId in a
 * BaiduRewardVideo and gives it the fetcher's rewardListener. It builds a RewardVideoAd from
 * getBidToken() and the wrapper's SDK listener, then starts the load. In bidding mode, a price
 * callback feeds the parsed price into setEcpm. Any throwable during setup is logged and reported
 * through onError, which rewrites code -1 before passing it up.
 */
package ad.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.torbedor.utils.LOG;

import ad.fetch.RewardVideoAdFetcher;

public class BaiduRewardVideo2 extends RewardVideoAdFetcher {

    public final String tag = "【BaiDu9241激励视频】";

    @Override
    public void loadAdInternal(Context context) {
        try {
            BaiduRewardVideo rewardVideo = new BaiduRewardVideo(positionId);
            rewardVideo.setCallback(rewardListener);
            RewardVideoAd ad = new RewardVideoAd(context, getBidToken(), rewardVideo.getAdListener());
            if (isBidding()) {
                rewardVideo.setEcpmListener(new PriceListener() {
                    @Override
                    public void onPrice(String price) {
                        if (!TextUtils.isEmpty(price)) {
                            setEcpm(Double.parseDouble(price));
                        }
                    }
                });
            }
            rewardVideo.setAd(ad);
            ad.setDownloadAppConfirmPolicy(1);
            ad.setUseRewardCountdown(true);
            ad.setShowDialogOnSkip(true);
            ad.load();
        } catch (Throwable t) {
            LOG.e(tag + "百度异常:", t);
            notifyError();
        }
    }

    @Override
    public void onError(String source, String position, int errorCode, String msg) {
        // A -1 is passed upward as 10001 with a fixed message; every other code and message
        // reaches super.onError unchanged.
        if (errorCode == -1) {
            errorCode = 10001;//播放失败
            msg = "播放错误";
        }
        super.onError(source, position, errorCode, msg);
    }

    private void notifyError() {
        onError("baidu", positionId, 10000, "参数错误");
    }

    @Override
    public String getAdSourceName() {
        return "baidu";
    }

    public interface PriceListener {
        void onPrice(String price);
    }
}
