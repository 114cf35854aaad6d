/*
 * Stand-in for the Kuaishou ad SDK's KsFullScreenVideoAd: a full-screen video built from its
 * request. Showing it plays no video; it reports play start, play end and the page closing, in
 * that order, on the main thread.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import standin.StandIn;

public class KsFullScreenVideoAd {

    private final long posId;
    private FullScreenVideoAdInteractionListener interactionListener;
    private int bidEcpm;
    private int exposureFailedCode;
    private AdExposureFailedReason exposureFailedReason;

    KsFullScreenVideoAd(KsScene scene) {
        this.posId = scene.getPosId();
    }

    /** A loaded stand-in ad stays usable. */
    public boolean isAdEnable() {
        return true;
    }

    public int getECPM() {
        return StandIn.ecpm(posId);
    }

    public void setBidEcpm(int bidEcpm) {
        this.bidEcpm = bidEcpm;
    }

    public void reportAdExposureFailed(int code, AdExposureFailedReason reason) {
        this.exposureFailedCode = code;
        this.exposureFailedReason = reason;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        final FullScreenVideoAdInteractionListener listener = interactionListener;
        if (listener == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
                listener.onVideoPlayEnd();
                listener.onPageDismiss();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
