package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.RelativeLayout;

import standin.StandIn;

/**
 * Stand-in for the Baidu Mobads SDK's XNativeView: the view a video NativeResponse renders into.
 * It plays nothing; rendering a video item reports the start of rendering to the video listener.
 */
public class XNativeView extends RelativeLayout {

    private NativeResponse nativeItem;
    private INativeVideoListener videoListener;

    public XNativeView(Context context) {
        super(context);
    }

    public void setNativeItem(NativeResponse item) {
        this.nativeItem = item;
    }

    public void setNativeVideoListener(INativeVideoListener listener) {
        this.videoListener = listener;
    }

    public void render() {
        final INativeVideoListener listener = videoListener;
        if (nativeItem == null || listener == null
                || nativeItem.getMaterialType() != NativeResponse.MaterialType.VIDEO) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderingStart();
            }
        });
    }
}
