/*
 * Every ad is built on the device from the slot id and extras, and each callback is posted to a
 * main-thread Handler, whereas the SDK's ads carry material and a price sent by its server.
 */
package com.qumeng.advlib.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Qumeng (Qutoutiao) ad SDK's loaded ad: title, images and price come from the
 * slot id. Binding views wires clicks and exposure; a reward video plays nothing and reports show,
 * completion, the reward and close; a splash is a plain view that times over after its display
 * time.
 */
final class MultiAdObject implements IMultiAdObject {

    /** How long a splash stays up before it times over. */
    static final long SPLASH_MILLIS = 5000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String slotId;
    private final Bundle extras;
    private boolean destroyed;

    MultiAdObject(String slotId, Bundle extras) {
        this.slotId = slotId;
        this.extras = extras;
    }

    @Override
    public int getECPM() {
        int h = 0;
        for (int i = 0; i < slotId.length(); i++) {
            h = h * 31 + slotId.charAt(i);
        }
        // The price is a base-31 hash of the slot id folded into 100 to 999 fen: slot "a" hashes
        // to 97 and gives 197. The SDK reports the price its server bid instead.
        return 100 + Math.floorMod(h, 900);
    }

    @Override
    public String getTitle() {
        return "Qumeng ad " + slotId;
    }

    @Override
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>(1);
        urls.add("file:///android_asset/standin/qumeng_" + slotId + "_image.png");
        return urls;
    }

    @Override
    public int getMaterialType() {
        return 2;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    /** Null: an image ad has no video view. */
    @Override
    public View getVideoView(Activity activity) {
        return null;
    }

    @Override
    public String getAppPackageName() {
        return "";
    }

    /** Clicks on clickViews report onAdClick; the ad is exposed once the container is on screen. */
    @Override
    public void bindEvent(ViewGroup container, List<View> clickViews, final ADEventListener listener) {
        if (listener == null) {
            return;
        }
        if (destroyed) {
            listener.onAdFailed("ad destroyed");
            return;
        }
        for (View v : clickViews != null ? clickViews : Collections.<View>emptyList()) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClick();
                    }
                });
            }
        }
        if (container != null) {
            whenAttached(container, new Runnable() {
                @Override
                public void run() {
                    listener.onADExposed();
                }
            });
        }
    }

    @Override
    public void showRewardVideo(Activity activity, final AdRequestParam.ADRewardVideoListener listener) {
        if (listener == null) {
            return;
        }
        // The activity is ignored. All four callbacks arrive in one posted task and share one copy
        // of the extras.
        main.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
                listener.onAdShow(bundle);
                listener.onVideoComplete(bundle);
                listener.onReward(bundle);
                listener.onAdClose(bundle);
            }
        });
    }

    @Override
    public void showSplashView(ViewGroup container, final SplashEventListener listener) {
        if (container == null) {
            return;
        }
        FrameLayout view = new FrameLayout(container.getContext());
        TextView title = new TextView(container.getContext());
        title.setText("Qumeng splash " + slotId);
        view.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final boolean[] ended = new boolean[1];
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !ended[0]) {
                    listener.onObClicked();
                }
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        whenAttached(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onObShow();
                }
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ended[0]) {
                            ended[0] = true;
                            if (listener != null) {
                                listener.onObTimeOver();
                            }
                        }
                    }
                }, SPLASH_MILLIS);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    private void whenAttached(View v, final Runnable r) {
        if (v.isAttachedToWindow()) {
            main.post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                main.post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
