package com.huawei.openalliance.ad.inter;

import android.content.Context;

/**
 * Stand-in for the Huawei PPS ad SDK's HiAdSplash: the process-wide splash settings, here the
 * time the default slogan stays up.
 */
public class HiAdSplash {

    private static HiAdSplash instance;

    private int sloganDefTime;

    private HiAdSplash() {
    }

    public static synchronized HiAdSplash getInstance(Context context) {
        if (instance == null) {
            instance = new HiAdSplash();
        }
        return instance;
    }

    public void setSloganDefTime(int millis) {
        this.sloganDefTime = millis;
    }

    public int getSloganDefTime() {
        return sloganDefTime;
    }
}
