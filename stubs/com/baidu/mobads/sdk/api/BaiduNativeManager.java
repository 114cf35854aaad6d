package com.baidu.mobads.sdk.api;

import android.content.Context;

import standin.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Mobads SDK's BaiduNativeManager: loads one feed ad for its ad place,
 * built from the request, and answers on the main thread. An ad priced under the bid floor is not
 * filled.
 */
public class BaiduNativeManager {

    /** The SDK's no-fill code. */
    static final int NO_AD = 40200;

    private final Context context;
    private final String adPlaceId;
    private int bidFloor;

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.context = context;
        this.adPlaceId = adPlaceId;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void loadFeedAd(final RequestParameters params, final FeedAdListener listener) {
        if (listener == null) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isEmpty(adPlaceId)) {
                    listener.onNativeFail(NO_AD, "ad place id is empty");
                    return;
                }
                if (StandIn.price(adPlaceId) < bidFloor) {
                    listener.onNoAd(NO_AD, "no ad above bid floor " + bidFloor);
                    return;
                }
                List<NativeResponse> ads = new ArrayList<>(1);
                ads.add(new NativeResponse(adPlaceId, 1, params));
                listener.onNativeLoad(ads);
            }
        });
    }

    public interface FeedAdListener {
        void onLpClosed();

        void onNativeFail(int code, String message);

        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String message);

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();
    }
}
