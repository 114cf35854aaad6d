/*
 * Stand-in helper for the Kuaishou ad SDK stand-ins in this package: the main-thread handler the
 * SDK calls back on, and the values each ad is built from its request (position id, index).
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

final class StandIn {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** eCPM in fen, a fixed function of the position id (100..999). */
    static int ecpm(long posId) {
        return 100 + (int) Math.floorMod(posId * 31L + 17L, 900L);
    }

    /** A local image address; the stand-in never reaches the network. */
    static String imageUrl(long posId, int index, String kind) {
        return "file:///android_asset/standin/ks_" + posId + "_" + index + "_" + kind + ".png";
    }
}
