package com.umeng.union;

import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushAdApi;

/**
 * Stand-in for the Umeng union ad SDK's UMUnionSdk: each native banner request answers on the main
 * thread with a new plain ad.
 */
public class UMUnionSdk {

    private static int requests;

    private UMUnionSdk() {
    }

    public static void loadNativeBannerAd(final UPushAdApi.AdLoadListener<UMNativeAD> listener) {
        if (listener == null) {
            return;
        }
        final int index;
        synchronized (UMUnionSdk.class) {
            index = ++requests;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(UPushAdApi.AdType.NATIVE_BANNER, new UMNativeAD(index));
            }
        });
    }
}
