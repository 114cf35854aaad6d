/*
 * Stand-in for the Kuaishou ad SDK's KsSplashScreenAd: a splash ad built from its request. Its view
 * is a plain FrameLayout; it reports onAdShowStart once the view is on screen, onAdClicked when it
 * is clicked and onAdShowEnd when the display time is over, as the SDK does.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.StandIn;

public class KsSplashScreenAd {

    /** How long the SDK shows a splash ad, in milliseconds. */
    static final long SHOW_MILLIS = 5000L;

    private final long posId;
    private int bidEcpm;

    KsSplashScreenAd(KsScene scene) {
        this.posId = scene.getPosId();
    }

    public int getECPM() {
        return StandIn.ecpm(posId);
    }

    public void setBidEcpm(int bidEcpm) {
        this.bidEcpm = bidEcpm;
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        FrameLayout view = new FrameLayout(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        final Runnable showEnd = new Runnable() {
            @Override
            public void run() {
                listener.onAdShowEnd();
            }
        };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean started;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener == null || started) {
                    return;
                }
                started = true;
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShowStart();
                    }
                });
                StandIn.MAIN.postDelayed(showEnd, SHOW_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Taken off screen early (skipped or closed by the app): the display does not end
                // on its own any more.
                StandIn.MAIN.removeCallbacks(showEnd);
            }
        });
        return view;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}
