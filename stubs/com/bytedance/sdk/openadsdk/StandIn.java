/*
 * Stand-in helper for the CSJ (Pangle) ad SDK stand-ins in this package: the main-thread handler
 * the SDK calls back on, and the values each ad is built from its request (code id, index).
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class StandIn {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Price in fen, a fixed function of the code id (100..999). */
    static int price(String codeId) {
        int h = 0;
        for (int i = 0; i < codeId.length(); i++) {
            h = h * 31 + codeId.charAt(i);
        }
        return 100 + Math.floorMod(h, 900);
    }

    /** A local image address; the stand-in never reaches the network. */
    static String imageUrl(String codeId, int index, String kind) {
        return "file:///android_asset/standin/csj_" + codeId + "_" + index + "_" + kind + ".png";
    }
}
