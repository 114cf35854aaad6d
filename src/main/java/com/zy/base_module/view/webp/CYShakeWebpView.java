/*
 * Sets up the inherited WebP player for the shake hint: finite looping, autoplay, and the asset
 * zy_union_shake.webp. init first tears down any running animation, so calling it again restarts
 * playback instead of stacking it. play simply delegates to init.
 */
package com.zy.base_module.view.webp;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.zywebp.view.ZyWebpView;

/**
 * The "shake your phone" hint animation shown on shake-enabled ads.
 */
public class CYShakeWebpView extends ZyWebpView {

    public static final int LOOP_COUNT = 100;

    public CYShakeWebpView(Context context) {
        this(context, null);
    }

    public CYShakeWebpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CYShakeWebpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
        if (context == null) return;
        release();
        // With setLoopFinite this means LOOP_COUNT plays in total, which ZyWebpView turns into a
        // repeat count of 99.
        setLoopCount(LOOP_COUNT);
        setLoopFinite();
        setAutoPlay(true);
        // A false result, such as below Android P or with a missing asset, leaves no animation.
        // Otherwise startAnimation starts it, which autoplay may already have done.
        if (setImageResourceFromAssets("zy_union_shake.webp")) {
            startAnimation();
        }
    }

    /**
     * Starts the animation once the view is laid out.
     */
    public void play(Context context) {
        init(context);
    }

    public void release() {
        // Only a running animation is torn down; a stopped or finished one keeps its drawable.
        if (isRunning()) {
            stopAnimation();
            animatedDestroy();
            setImageDrawable(null);
        }
    }
}
