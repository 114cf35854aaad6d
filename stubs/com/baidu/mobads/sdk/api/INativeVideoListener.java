package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu Mobads SDK's INativeVideoListener: the playback callbacks of an
 * XNativeView.
 */
public interface INativeVideoListener {
    void onCompletion();

    void onError();

    void onPause();

    void onRenderingStart();

    void onResume();
}
