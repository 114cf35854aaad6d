package com.zy.zywebp.view;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * ImageView that plays an animated WebP image, looping forever or a set number of times.
 */
public class ZyWebpView extends ImageView {

    public interface OnFinishedListener {
        void onFinished();
    }

    private int loopCount;
    private boolean loopFinite;
    private boolean autoPlay;
    private OnFinishedListener onFinishedListener;
    private AnimatedImageDrawable animation;

    public ZyWebpView(Context context) {
        this(context, null);
    }

    public ZyWebpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZyWebpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Number of plays used once setLoopFinite is called; otherwise the image loops forever.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setLoopFinite() {
        loopFinite = true;
    }

    /**
     * Whether an image starts playing as soon as it is set.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        onFinishedListener = listener;
    }

    /**
     * Shows the image at the given assets path. Returns false when it cannot be read or decoded.
     */
    public boolean setImageResourceFromAssets(String assetPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Drawable drawable;
        try {
            drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getContext().getAssets(), assetPath));
        } catch (IOException e) {
            return false;
        }
        animatedDestroy();
        setImageDrawable(drawable);
        if (drawable instanceof AnimatedImageDrawable) {
            animation = (AnimatedImageDrawable) drawable;
            // The repeat count does not include the first play.
            animation.setRepeatCount(loopFinite ? Math.max(loopCount - 1, 0) : AnimatedImageDrawable.REPEAT_INFINITE);
            animation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable d) {
                    if (onFinishedListener != null) {
                        onFinishedListener.onFinished();
                    }
                }
            });
            if (autoPlay) {
                animation.start();
            }
        }
        return true;
    }

    public boolean isRunning() {
        return animation != null && animation.isRunning();
    }

    public void startAnimation() {
        if (animation != null) {
            animation.start();
        }
    }

    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Stops the animation and lets go of it.
     */
    public void animatedDestroy() {
        if (animation != null) {
            animation.stop();
            animation.clearAnimationCallbacks();
            animation = null;
        }
    }
}
