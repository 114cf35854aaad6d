/*
 * Stand-in for the Tencent GDT ad SDK's NativeUnifiedADData: a self-rendered ad whose title, text,
 * images and eCPM come from the request that loaded it. The stand-in ads are plain image ads that
 * open a page (no app download, no video). Binding views wires clicks and exposure the way the SDK
 * does.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import standin.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {

    /** Ad pattern: one large image with title and text. */
    static final int PATTERN_2IMAGE_2TEXT = 1;

    /** How long a loaded ad stays valid, in milliseconds. */
    static final long VALID_MILLIS = 30 * 60 * 1000L;

    static final int PICTURE_WIDTH = 1280;
    static final int PICTURE_HEIGHT = 720;

    private final String posId;
    private final int index;
    private final long loadTime = SystemClock.elapsedRealtime();
    private NativeADEventListener eventListener;
    private DownloadConfirmListener downloadConfirmListener;
    private NativeADMediaListener mediaListener;
    private boolean destroyed;
    private Map<String, Object> winNotice;
    private Map<String, Object> lossNotice;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "GDT ad " + posId + " #" + index;
    }

    public String getDesc() {
        return "GDT stand-in ad for position " + posId + ", number " + index;
    }

    public String getIconUrl() {
        return StandIn.imageUrl("gdt", posId, index, "icon");
    }

    public String getImgUrl() {
        return StandIn.imageUrl("gdt", posId, index, "image");
    }

    public List<String> getImgList() {
        List<String> images = new ArrayList<>(1);
        images.add(getImgUrl());
        return images;
    }

    public int getPictureWidth() {
        return PICTURE_WIDTH;
    }

    public int getPictureHeight() {
        return PICTURE_HEIGHT;
    }

    public int getAdPatternType() {
        return PATTERN_2IMAGE_2TEXT;
    }

    public boolean isAppAd() {
        return false;
    }

    /** Download status of an app ad; 0 is "not installed, not downloading". */
    public int getAppStatus() {
        return 0;
    }

    /** Download progress of an app ad, in percent. */
    public int getProgress() {
        return 0;
    }

    /** Only app ads carry app details. */
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return null;
    }

    public int getECPM() {
        return StandIn.price(posId);
    }

    public String getECPMLevel() {
        return String.valueOf(getECPM());
    }

    public boolean isValid() {
        return !destroyed && SystemClock.elapsedRealtime() - loadTime < VALID_MILLIS;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    /**
     * Clicks on clickViews report onADClicked; the ad counts as exposed once the container is on
     * screen.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eventListener != null && !destroyed) {
                                eventListener.onADClicked();
                            }
                        }
                    });
                }
            }
        }
        if (container == null) {
            return;
        }
        final Runnable expose = new Runnable() {
            @Override
            public void run() {
                if (eventListener != null && !destroyed) {
                    eventListener.onADExposed();
                }
            }
        };
        if (container.isAttachedToWindow()) {
            StandIn.post(expose);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    StandIn.post(expose);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /** The stand-in ads have no video, so nothing plays in the media view. */
    public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {
        this.mediaListener = listener;
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
        mediaListener = null;
        downloadConfirmListener = null;
    }

    public void sendWinNotification(Map<String, Object> params) {
        this.winNotice = params;
    }

    public void sendLossNotification(Map<String, Object> params) {
        this.lossNotice = params;
    }
}
