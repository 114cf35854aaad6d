package com.maplehaze.adsdk.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maplehaze (Fenglan) ad SDK's NativeAd: loads the requested number of plain
 * native ads for its position and answers on the main thread.
 */
public class NativeAd {

    /** The SDK's error code for a request it cannot serve. */
    static final int ERROR_PARAM = 1;

    private final Context context;
    private final String appId;
    private final String posId;
    private final int width;
    private final int height;
    private final int count;
    private final NativeAdListener listener;

    /** A width or height under 1 means the default size of the position. */
    public NativeAd(Context context, String appId, String posId, int width, int height, int count,
                    NativeAdListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.width = width > 0 ? width : 1280;
        this.height = height > 0 ? height : 720;
        this.count = count;
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.length() == 0) {
                    listener.onAdFailed(ERROR_PARAM);
                    return;
                }
                if (count <= 0) {
                    listener.onNoAD();
                    return;
                }
                List<NativeAdData> ads = new ArrayList<>(count);
                for (int i = 1; i <= count; i++) {
                    ads.add(new NativeAdData(posId, i, width, height));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onAdFailed(int code);

        void onADLoaded(List<NativeAdData> ads);

        void onNoAD();
    }
}
