package com.umeng.message.api;

/**
 * Stand-in for the Umeng push SDK's UPushAdApi: the ad types it serves and the load listener of an
 * ad request.
 */
public interface UPushAdApi {

    enum AdType {
        NATIVE_BANNER
    }

    interface AdLoadListener<T> {
        void onFailure(AdType type, String message);

        void onSuccess(AdType type, T ad);
    }
}
