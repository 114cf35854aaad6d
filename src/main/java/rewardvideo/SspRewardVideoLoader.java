/*
 * Starts one reward-video request when constructed. The constructor builds AdRequestParams from
 * host config and from the placement config the listener returns. loadAd then asks
 * MaterialPreloader's listener to create the ad, passing an adapter that turns numeric result
 * codes into RewardVideoListener calls.
 */
package rewardvideo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import callback.Result2;
import callback.ResultCallback;
import ad.card.MaterialPreloader;
import ad.config2.PlacementCfg;
import ad.model.AdHandle;
import model.AdRequestParams;
import ad.store.AdRuntime;
import ad.util.AppEnv;

public class SspRewardVideoLoader extends AdHandle<SspRewardVideoLoader> {

    public SspRewardVideoLoader(Context activity, String adSource, String codeId, final RewardVideoListener listener) {

        // When host config does not allow this path, no request is made, and the listener gets
        // ERROR_NOT_SUPPORTED synchronously, before the constructor returns.
        if (AdRuntime.getHost().getAdConfig().isSupportCyApiRewardVideo()){
            AdRequestParams param = new AdRequestParams();
            param.appId = AdRuntime.getHost().getAppId();
            param.oaid = AdRuntime.getHost().getAdConfig().getOaid();
            param.usr = AdRuntime.getHost().getAdConfig().getUsr();
            param.userTag = AdRuntime.getHost().getAdConfig().getUserTag();
            if (listener != null){
                // The adSource argument serves as the key for the placement config. Without a
                // config, sceneTag, maxFloor and typeCode stay unset.
                PlacementCfg cfg = listener.getAdInfo(adSource);
                if (cfg != null){
                    param.sceneTag = cfg.sceneTag;
                    param.maxFloor = String.valueOf(cfg.maxFloor);
                    param.typeCode = cfg.typeCode;
                }
            }
            loadAd(activity, param, codeId, listener);
        }else{
            listener.onError(RewardVideoErrors.ERROR_NOT_SUPPORTED, RewardVideoErrors.ERROR_NOT_SUPPORTED_MESSAGE);
        }
    }

    public void loadAd(Context context, AdRequestParams config, String codeId, RewardVideoListener listener) {
        // A missing context, params, app id, code id or listener makes the call a silent no-op: no
        // ad is created and the listener hears nothing.
        if (context == null || config == null || TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(codeId) || listener == null) return;
        this.ad = MaterialPreloader.getInstance().getListener().createFeedAd(context, config.appId, codeId, config.typeCode, new ApiAdListenerAdapter(listener));
        // The ad starts muted, and the request params are handed to the ad handle only after the
        // ad has been created.
        this.setVolume(false);
        this.setListener(config);
    }


    public static class ApiAdListenerAdapter implements ResultCallback {

        public RewardVideoListener listener;

        public ApiAdListenerAdapter(RewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Result2 result) {
            if (result == null || listener == null) return;

            if (AppEnv.isDebuggable())
                LOG.E("ssp_api_reward_video", "ApiADListenerAdapter#onADEvent: eventType " + result.getCode());

            // Codes 1 to 8 each map to one listener method. Code 0 becomes onError with code 0 and
            // an empty message, and any other code is ignored.
            switch (result.getCode()) {
                case 0:
                    listener.onError(0, "");
                    break;
                case 1:// 拉取
                    listener.onAdLoaded(result.getData());
                    break;
                case 2:
                    listener.onVideoCached();
                    break;
                case 3:
                    listener.onADShow();
                    break;
                case 4:// 曝光
                    listener.onADExpose();
                    break;
                case 5:// 获得了激励
                    // The reward always carries an empty Bundle, so no reward details are passed
                    // on.
                    Bundle bundle = new Bundle();
                    listener.onReward(bundle);
                    break;
                case 6:// 点击
                    listener.onADClick();
                    break;
                case 7:// 视频播放完成
                    listener.onVideoComplete();
                    break;
                case 8:// 关闭
                    listener.onADClose();
                    break;
                default:
                    break;
            }
        }
    }

}
