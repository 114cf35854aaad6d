/*
 * Stand-in helper shared by the Tencent GDT ad SDK stand-ins: the main-thread handler the SDK
 * calls back on, and the values each ad is built from its request (position id, index). Not part
 * of the SDK's own surface.
 */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class StandIn {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Error code for a request without a position id. */
    public static final int ERROR_POS_ID = 4001;

    private StandIn() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static AdError noPosIdError() {
        return new AdError(ERROR_POS_ID, "position id is empty");
    }

    /** eCPM in fen, a fixed function of the position id (100..999). */
    public static int ecpm(String posId) {
        int h = 0;
        for (int i = 0; i < posId.length(); i++) {
            h = h * 31 + posId.charAt(i);
        }
        return 100 + Math.floorMod(h, 900);
    }

    /** A local image address; the stand-in never reaches the network. */
    public static String imageUrl(String posId, int index, String kind) {
        return "file:///android_asset/standin/gdt_" + posId + "_" + index + "_" + kind + ".png";
    }
}
