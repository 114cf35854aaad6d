/*
 * Stand-in for the CSJ (Pangle) ad SDK's CSJSplashAd (the newer splash API): a splash ad built
 * from its request. showSplashView puts a plain FrameLayout into the container; it reports
 * onSplashAdShow once that view is on screen and onSplashAdClick when it is clicked.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

import java.util.HashMap;
import java.util.Map;

public class CSJSplashAd {

    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private SplashAdListener splashAdListener;
    private boolean skipButtonHidden;
    private Double price;
    private Double winPrice;
    private Double lossPrice;

    CSJSplashAd(AdSlot slot) {
        mediaExtraInfo.put("price", StandIn.price(slot.getCodeId()));
    }

    public void showSplashView(ViewGroup container) {
        if (container == null) {
            return;
        }
        FrameLayout splashView = new FrameLayout(container.getContext());
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdClick(CSJSplashAd.this);
                }
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (splashAdListener != null) {
                            splashAdListener.onSplashAdShow(CSJSplashAd.this);
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * This only sets a flag that nothing reads, and the stub's splash view has no skip button. The
     * SDK hides its skip button when this is called.
     */
    public void hideSkipButton() {
        this.skipButtonHidden = true;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * win and loss only keep the price, and loss ignores lossReason and winBidder. The SDK reports
     * the auction result to its servers.
     */
    public void win(Double auctionPrice) {
        this.winPrice = auctionPrice;
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        this.lossPrice = auctionPrice;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
