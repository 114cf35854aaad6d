package com.mcto.sspsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in helper for the iQiyi SSP ad SDK stand-ins in this package: the main-thread handler the
 * SDK calls back on, and the values each ad is built from its request (code id, index).
 */
final class StandIn {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The SDK's "no ad" code. */
    static final int NO_AD = 100;

    private StandIn() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A local image address; the stand-in never reaches the network. */
    static String imageUrl(String codeId, int index, String kind) {
        return "file:///android_asset/standin/iqiyi_" + codeId + "_" + index + "_" + kind + ".png";
    }

    /** The plain view an ad shows in: its title on an empty frame. */
    static View adView(Context context, String title) {
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(title);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** Runs r once v is on screen (at once, on the main thread, if it already is). */
    static void whenAttached(View v, final Runnable r) {
        if (v.isAttachedToWindow()) {
            post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
