/*
 * Draws an arc whose length comes from trimStart and trimEnd and whose start angle is offset by a
 * rotation. A repeating ValueAnimator advances that rotation from 0 to 360 degrees every second.
 * startSpinning starts the loop and does nothing while one runs. Detaching cancels and drops the
 * animator, so spinning must be started again after the view is re-attached. The colour and trim
 * setters redraw at once.
 */
package com.zy.base_module.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circular loading indicator: an arc that spins around the view's centre.
 */
public class MaterialProgressBar extends View {

    private static final long SPIN_DURATION_MS = 1000L;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float trimStart = 0f;
    /**
     * These defaults give a three-quarter circle: (0.75 - 0) * 360 = 270 degrees of sweep.
     */
    private float trimEnd = 0.75f;
    private float rotation;
    private ValueAnimator spinner;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp converted to pixels, for example 9 px at density 3.
        arcPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        arcPaint.setColor(0xffffffff);
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    /**
     * The arc runs from start to end, both in turns (1 is a full circle).
     */
    public void setTrim(float start, float end) {
        trimStart = start;
        trimEnd = end;
        invalidate();
    }

    public void startSpinning() {
        if (spinner != null && spinner.isRunning()) {
            return;
        }
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(SPIN_DURATION_MS);
        // Linear timing with endless repeats gives a steady speed of one turn per
        // SPIN_DURATION_MS.
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke keeps the centred stroke inside the padded bounds
        // instead of being cut off at the view's edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Example: trim 0.25 to 0.5 at rotation 90 starts at 0.25*360+90 = 180 degrees and sweeps
        // 90. drawArc measures angles clockwise from three o'clock.
        float startAngle = trimStart * 360f + rotation;
        float sweep = (trimEnd - trimStart) * 360f;
        // useCenter false draws only the curved stroke, not a pie wedge.
        canvas.drawArc(arcBounds, startAngle, sweep, false, arcPaint);
    }
}
