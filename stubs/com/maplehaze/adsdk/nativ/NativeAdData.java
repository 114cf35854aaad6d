package com.maplehaze.adsdk.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the Maplehaze (Fenglan) ad SDK's NativeAdData: one native image ad whose title,
 * text and images come from its request. onExposed and onClicked, which the app calls from its own
 * views, report exposure and clicks to the registered item listener as the SDK does.
 */
public class NativeAdData {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final int index;
    private final int width;
    private final int height;
    private NativeAdItemListener itemListener;
    private boolean exposed;
    private boolean destroyed;

    NativeAdData(String posId, int index, int width, int height) {
        this.posId = posId;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public String getTitle() {
        return "Maplehaze ad " + posId + " #" + index;
    }

    public String getDesc() {
        return "Maplehaze stand-in ad for position " + posId + ", number " + index;
    }

    public String getImgUrl() {
        return imageUrl("image");
    }

    public String getIconUrl() {
        return imageUrl("icon");
    }

    /** Null: an image ad has no video view. */
    public View getVideoView(Activity activity) {
        return null;
    }

    /** 0 image, 1 video. */
    public int getNativeType() {
        return 0;
    }

    /** 0 landscape, 1 portrait, following the requested size. */
    public int getDirectionType() {
        return height > width ? 1 : 0;
    }

    /** 0 opens a page, 1 downloads an app. */
    public int getInteractType() {
        return 0;
    }

    public void registerNativeItemListener(NativeAdItemListener listener) {
        this.itemListener = listener;
    }

    /** Reports the exposure once per ad, when the container is shown. */
    public void onExposed(View container, List<View> clickViews, int mediaViewId, int imageViewId) {
        if (exposed || destroyed) {
            return;
        }
        exposed = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (itemListener != null) {
                    itemListener.onADExposed();
                }
            }
        });
    }

    public void onClicked(View view) {
        if (!destroyed && itemListener != null) {
            itemListener.onADClicked();
        }
    }

    public void destroy() {
        destroyed = true;
        itemListener = null;
    }

    private String imageUrl(String kind) {
        return "file:///android_asset/standin/maplehaze_" + posId + "_" + index + "_" + kind + ".png";
    }

    public interface NativeAdItemListener {
        void onADClicked();

        void onADClosed();

        void onADExposed();

        void onDownloadFailed();

        void onDownloadFinished();

        void onIdle();

        void onInstalled();

        void onProgressUpdate(int progress);

        void onVideoPlayComplete();

        void onVideoPlayError(int code);

        void onVideoPlayStart();
    }
}
