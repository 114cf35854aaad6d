/*
 * Stand-in for the Tencent GDT ad SDK's SplashAD: fetchAdOnly loads the splash for a position id
 * and answers onADLoaded on the main thread (no network); showAd puts a plain view with the ad's
 * title into the container and reports it presented and exposed; a click on it reports
 * onADClicked.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

public class SplashAD {

    /** Stand-in: how long a loaded splash stays valid. */
    static final long EXPIRE_MS = 30 * 60 * 1000L;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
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
                listener.onADLoaded(System.currentTimeMillis() + EXPIRE_MS);
            }
        });
    }

    public void showAd(final ViewGroup container) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!loaded || container == null) {
                    listener.onNoAD(new AdError(4014, "splash not loaded or no container"));
                    return;
                }
                View view = StandIn.adView(container.getContext(), "GDT splash " + posId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
            }
        });
    }

    public int getECPM() {
        return loaded ? StandIn.price(posId) : -1;
    }
}
