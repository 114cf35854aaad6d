/*
 * Stand-in for the Tencent GDT ad SDK's UnifiedInterstitialAD: loads an interstitial for a
 * position id. No network is used: loadAD answers onADReceive, onVideoCached and onRenderSuccess on
 * the main thread. The stand-in has no window of its own, so show reports opened and exposure and
 * then closes as a viewer would; close closes an interstitial still open.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import standin.StandIn;

public class UnifiedInterstitialAD {

    private final String posId;
    private UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean open;
    private VideoOption videoOption;
    private int minVideoDuration;
    private int maxVideoDuration;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        this.videoOption = option;
    }

    public void setMinVideoDuration(int seconds) {
        this.minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        this.maxVideoDuration = seconds;
    }

    public void loadAD() {
        if (StandIn.isEmpty(posId)) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNoAD(AdError.noPosIdError());
                    }
                }
            });
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onVideoCached();
                listener.onRenderSuccess();
            }
        });
    }

    public void show() {
        if (!loaded || open || listener == null) {
            return;
        }
        open = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onADOpened();
                listener.onADExposure();
                close();
            }
        });
    }

    public void close() {
        if (!open) {
            return;
        }
        open = false;
        final UnifiedInterstitialADListener l = listener;
        if (l != null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    l.onADClosed();
                }
            });
        }
    }

    public void destroy() {
        loaded = false;
        open = false;
        listener = null;
    }
}
