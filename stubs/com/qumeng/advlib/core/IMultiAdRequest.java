package com.qumeng.advlib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Qumeng (Qutoutiao) ad SDK's IMultiAdRequest: sends one request and answers
 * its load listener on the main thread with a plain ad built from the slot id.
 */
public interface IMultiAdRequest {

    void invokeADV(AdRequestParam param);

    static IMultiAdRequest create() {
        return new IMultiAdRequest() {
            @Override
            public void invokeADV(final AdRequestParam param) {
                if (param == null || param.adLoadListener == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (param.adslotID == null || param.adslotID.length() == 0) {
                            param.adLoadListener.onAdFailed("adslotID is empty");
                            return;
                        }
                        param.adLoadListener.onADLoaded(new MultiAdObject(param.adslotID, param.extraBundle));
                    }
                });
            }
        };
    }
}
