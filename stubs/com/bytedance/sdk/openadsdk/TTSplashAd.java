/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTSplashAd: a splash ad built from its request. Its view
 * is a plain FrameLayout; it reports onAdShow once the view is on screen and onAdClicked when it
 * is clicked, as the SDK does.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.StandIn;

import java.util.HashMap;
import java.util.Map;

public class TTSplashAd {

    private final Context context;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private FrameLayout splashView;
    private AdInteractionListener interactionListener;
    private boolean sdkCountdown = true;
    private Double price;
    private Double winPrice;
    private Double lossPrice;

    TTSplashAd(Context context, AdSlot slot) {
        this.context = context;
        mediaExtraInfo.put("price", StandIn.price(slot.getCodeId()));
    }

    /**
     * The view is an empty FrameLayout with no countdown or skip button, so onAdSkip and
     * onAdTimeOver are never called, and the app has to end the splash itself.
     */
    public View getSplashView() {
        if (splashView == null) {
            splashView = new FrameLayout(context);
            splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER);
                    }
                }
            });
            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    v.removeOnAttachStateChangeListener(this);
                    StandIn.post(new Runnable() {
                        @Override
                        public void run() {
                            if (interactionListener != null) {
                                interactionListener.onAdShow(v, TTAdConstant.INTERACTION_TYPE_BROWSER);
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return splashView;
    }

    /** The app runs its own countdown; the stand-in has none of its own either way. */
    public void setNotAllowSdkCountdown() {
        this.sdkCountdown = false;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void win(Double auctionPrice) {
        this.winPrice = auctionPrice;
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        this.lossPrice = auctionPrice;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
