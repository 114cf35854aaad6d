package com.maplehaze.adsdk.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Maplehaze (Fenglan) ad SDK's RewardVideoAd: loading caches a reward video for
 * its position; showing plays no video and reports show, completion, the reward and close, in that
 * order, on the main thread as the SDK does when a user watches to the end.
 */
public class RewardVideoAd {

    /** The SDK's error codes: a request it cannot serve, and a show before the load. */
    static final int ERROR_PARAM = 1;
    static final int ERROR_NOT_LOADED = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String appId;
    private final String posId;
    private final int orientation;
    private final RewardVideoListener listener;
    private boolean mute;
    private boolean cached;

    public RewardVideoAd(Context context, String appId, String posId, int orientation, RewardVideoListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.orientation = orientation;
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.length() == 0) {
                    if (listener != null) {
                        listener.onADError(ERROR_PARAM);
                    }
                    return;
                }
                cached = true;
                if (listener != null) {
                    listener.onADCached();
                }
            }
        });
    }

    public void showAd(Activity activity) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!cached) {
                    listener.onADError(ERROR_NOT_LOADED);
                    return;
                }
                cached = false;
                listener.onADShow();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClosed();
            }
        });
    }

    public interface RewardVideoListener {
        void onADCached();

        void onADClicked();

        void onADClosed();

        void onADError(int code);

        void onADShow();

        void onReward();

        void onVideoComplete();
    }
}
