/*
 * Fills the view with a text label naming the slot's first ad id instead of fetching a splash ad
 * from the ad server as the real SDK does, and reports load, show and click itself; onAdDismissed
 * is never called here.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

/**
 * Stand-in for the Huawei PPS ad SDK's PPSSplashView: loading fills the view with a plain splash
 * for the first ad id of its slot and reports it loaded; the ad counts as shown once the loaded
 * view is on screen. A click on the view reports onAdClick.
 */
public class PPSSplashView extends RelativeLayout {

    /** The SDK's "no ad" code. */
    static final int NO_AD = 204;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdSlotParam adSlotParam;
    private AdListener adListener;
    private AdActionListener adActionListener;
    private boolean loaded;
    private boolean shown;

    public PPSSplashView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adActionListener != null) {
                    adActionListener.onAdClick();
                }
            }
        });
    }

    public void setAdSlotParam(AdSlotParam param) {
        this.adSlotParam = param;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdActionListener(AdActionListener listener) {
        this.adActionListener = listener;
        showIfReady();
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adSlotParam == null || adSlotParam.getAdIds().isEmpty()) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(NO_AD);
                    }
                    return;
                }
                TextView title = new TextView(getContext());
                title.setText("Huawei splash " + adSlotParam.getAdIds().get(0));
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(CENTER_IN_PARENT);
                title.setGravity(Gravity.CENTER);
                addView(title, lp);
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                showIfReady();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfReady();
    }

    private void showIfReady() {
        if (!loaded || shown || adActionListener == null || !isAttachedToWindow()) {
            return;
        }
        shown = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adActionListener != null) {
                    adActionListener.onAdShowed();
                }
            }
        });
    }
}
