package com.torbedor.utils;

import android.os.SystemClock;

public final class Util {

    private static final long QUICK_CLICK_INTERVAL = 500L;
    private static long sLastClickTime;

    private Util() {
    }

    /** True when called again within 500 ms of the last call that returned false. */
    public static synchronized boolean inQuickClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < QUICK_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
