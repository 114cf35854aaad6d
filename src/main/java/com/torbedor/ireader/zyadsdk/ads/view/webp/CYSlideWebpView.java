/*
 * Plays a looping WebP animation from an app asset inside a ZyWebpView and tears it down on
 * demand. play first clears any animation that is running, then sets a finite loop count and
 * autoplay, and starts only if the asset loads; release does the same teardown without starting
 * again.
 */
package com.torbedor.ireader.zyadsdk.ads.view.webp;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.zywebp.view.ZyWebpView;

public class CYSlideWebpView extends ZyWebpView {

    public static final int LOOP_COUNT = 100;

    public CYSlideWebpView(Context context) {
        this(context, null);
    }

    public CYSlideWebpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CYSlideWebpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null context makes this a no-op. A running animation is stopped, destroyed and its
     * drawable cleared before the asset is loaded again, so a second play call restarts the
     * animation rather than stacking on the old one.
     */
    public void play(Context context) {
        if (context == null) return;
        if (isRunning()) {
            stopAnimation();
            animatedDestroy();
            setImageDrawable(null);
        }
        setLoopCount(LOOP_COUNT);
        setLoopFinite();
        setAutoPlay(true);
        setOnFinishedListener(new OnFinishedListener() {
            @Override
            public void onFinished() {

            }
        });
        if (setImageResourceFromAssets("zy_union_slide.webp")) {
            startAnimation();
        }
    }

    public void release() {
        if (isRunning()) {
            stopAnimation();
            animatedDestroy();
            setImageDrawable(null);
        }
    }

}
