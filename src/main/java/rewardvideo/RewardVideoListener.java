/*
 * Callbacks for load, cache, show, exposure, reward, click, completion, close and error events;
 * getAdInfo supplies placement config used in request parameters.
 */
package rewardvideo;

import android.os.Bundle;

import ad.config2.PlacementCfg;

public interface RewardVideoListener {

    void onADExpose();

    void onADClick();

    void onVideoCached();

    void onAdLoaded(Object[] data);

    void onADShow();

    void onADClose();

    void onError(int errorCode, String msg);

    void onReward(Bundle bundle);

    void onVideoComplete();

    PlacementCfg getAdInfo(String position);
}
