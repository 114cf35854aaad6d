/*
 * Stand-in for the Tencent GDT ad SDK's UnifiedBannerView: a plain FrameLayout that loads a banner
 * for a position id. No network is used: loadAD answers onADReceive on the main thread; the banner
 * reports onADExposure once it is on screen and onADClicked when it is clicked.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private UnifiedBannerADListener listener;
    private boolean loaded;
    private boolean exposed;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && UnifiedBannerView.this.listener != null) {
                    UnifiedBannerView.this.listener.onADClicked();
                }
            }
        });
    }

    public void loadAD() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (StandIn.isEmpty(posId)) {
                    listener.onNoAD(AdError.noPosIdError());
                    return;
                }
                loaded = true;
                listener.onADReceive();
                exposeIfShown();
            }
        });
    }

    /** Seconds between refreshes; 0 turns refreshing off. The stand-in banner never changes. */
    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                exposeIfShown();
            }
        });
    }

    private void exposeIfShown() {
        if (loaded && !exposed && listener != null && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure();
        }
    }
}
