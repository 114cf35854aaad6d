package com.tencent.klevin.ads.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in helper for the Klevin ad SDK stand-ins in this package: the main-thread handler the
 * SDK calls back on, and the values each ad is built from its request (position id, index).
 */
final class StandIn {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The SDK's "no ad" code. */
    static final int NO_AD = 1;

    private StandIn() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** A local image address; the stand-in never reaches the network. */
    static String imageUrl(long posId, int index, String kind) {
        return "file:///android_asset/standin/klevin_" + posId + "_" + index + "_" + kind + ".png";
    }

    /** Runs r once v is on screen (at once, on the main thread, if it already is). */
    static void whenAttached(View v, final Runnable r) {
        if (v.isAttachedToWindow()) {
            post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
