/*
 * Stand-in for the Tencent GDT ad SDK's RewardVideoAD: loads a reward video for a position id and
 * shows it. No network is used and no video plays: loadAD answers onADLoad and onVideoCached on
 * the main thread; showAD reports show, exposure, completion, the reward and close, in that order,
 * as the SDK does when a user watches to the end.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {

    /** How long a loaded ad stays valid, in milliseconds. */
    static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;
    private boolean loaded;
    private boolean shown;
    private long loadTime;
    private Map<String, Object> winNotice;
    private Map<String, Object> lossNotice;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this(context, posId, listener, true);
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        if (StandIn.isEmpty(posId)) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(AdError.noPosIdError());
                }
            });
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                shown = false;
                loadTime = SystemClock.elapsedRealtime();
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", posId + "-" + loadTime);
                listener.onReward(reward);
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded && SystemClock.elapsedRealtime() - loadTime < VALID_MILLIS;
    }

    /** eCPM in fen once loaded, -1 before. */
    public int getECPM() {
        return loaded ? StandIn.price(posId) : -1;
    }

    public void sendWinNotification(Map<String, Object> params) {
        this.winNotice = params;
    }

    public void sendLossNotification(Map<String, Object> params) {
        this.lossNotice = params;
    }
}
