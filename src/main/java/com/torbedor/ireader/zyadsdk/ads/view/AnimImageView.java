/*
 * Draws a video cover that, while enabled, attached and holding a drawable, zooms between 1x and
 * 1.1x without end, and can lay a translucent black layer over it. At most one animator exists at
 * a time: updateAnimation starts one only when none is running and otherwise cancels it, and every
 * stop puts the scale back to 1. The alias setters all forward to setImage, setAnimEnabled or
 * setShade, so each state has one writer.
 */
package com.torbedor.ireader.zyadsdk.ads.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Cover image of a video: while the animation is on, the cover slowly zooms in and out; the shade
 * (paused style) draws a dark veil over it. The controllers call the same three operations under
 * their own names (image, animation, shade), kept here side by side.
 */
public class AnimImageView extends ImageView {

    /**
     * ARGB black at alpha 0x66, roughly 40% opaque, drawn on top of the image rather than
     * replacing it.
     */
    public static final int SHADE_COLOR = 0x66000000;
    public static final long ANIM_DURATION_MS = 5000;
    public static final float ANIM_MAX_SCALE = 1.1f;

    public boolean animEnabled;
    public boolean shade;
    public ValueAnimator animator;

    public AnimImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Shows the bitmap; with restart the zoom starts over from its first frame.
     */
    public void setImage(Bitmap bitmap, boolean restart) {
        setImageBitmap(bitmap);
        // Cancelling first makes the following updateAnimation build a new animator from scale 1
        // instead of keeping the running one.
        if (restart) {
            stopAnimation();
        }
        updateAnimation();
    }

    public void setBitmap(Bitmap bitmap, boolean restart) {
        setImage(bitmap, restart);
    }

    public void showBitmap(Bitmap bitmap, boolean restart) {
        setImage(bitmap, restart);
    }

    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
        updateAnimation();
    }

    public void setAnimate(boolean enabled) {
        setAnimEnabled(enabled);
    }

    public void setAnimating(boolean enabled) {
        setAnimEnabled(enabled);
    }

    public void setAnimationEnabled(boolean enabled) {
        setAnimEnabled(enabled);
    }

    public void setShade(boolean shade) {
        this.shade = shade;
        invalidate();
    }

    public void setPausedStyle(boolean paused) {
        setShade(paused);
    }

    public void setCoverVisible(boolean visible) {
        setShade(visible);
    }

    /**
     * True while the zoom animation runs.
     */
    public boolean isStarted() {
        return animator != null && animator.isStarted();
    }

    public void updateAnimation() {
        // All three conditions are needed: with no drawable there is nothing to zoom, and before
        // attach there is nothing on screen; onAttachedToWindow calls this again once attached.
        if (animEnabled && getDrawable() != null && isAttachedToWindow()) {
            if (!isStarted()) {
                animator = ValueAnimator.ofFloat(1f, ANIM_MAX_SCALE);
                animator.setDuration(ANIM_DURATION_MS);
                // With INFINITE and REVERSE one cycle goes from 1.0 to 1.1 in 5000 ms and back in
                // another 5000 ms, so it ends only through cancel.
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                });
                animator.start();
            }
        } else {
            stopAnimation();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resets the scale even with no animator, since a cancelled animator leaves the view at
        // whatever scale its last frame set.
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator never stops on its own, so detaching cancels it; reattaching
        // starts a new one from scale 1.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shade) {
            canvas.drawColor(SHADE_COLOR);
        }
    }
}
