/*
 * FrameLayout that forces its measured size from a width-to-height ratio or from fixed pixel
 * sizes. The ratio, orientation flag and mode come from XML attributes or from setRatio and
 * setFixedSize. onMeasure rewrites the incoming specs to EXACTLY before handing them to
 * FrameLayout, and records the size when the ratio is 9:16 or 2:3.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import plugin.zhangyue.com.shortplay.R;

/**
 * Description: 定长规的帧布局 确保图片不变形
 */
public class FixRatioFrameLayout extends FrameLayout {

    public static final int MODE_NONE = -1;

    public static final int MODE_PORTRAIT = 1;

    public static final int MODE_LANDSCAPE = 2;

    public static final int MODE_FIXED = 3;

    public float ratio;

    public int ratioHeight;

    public int ratioWidth;

    /**
     * Holds one of the MODE_ constants. The XML default 0 matches none of them, so onMeasure then
     * leaves the parent's specs untouched.
     */
    public int mode;

    public boolean fixOrientation;

    public int fixedWidth;

    public int fixedHeight;

    public FixRatioFrameLayout(Context context) {
        this(context, null);
    }

    public FixRatioFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixRatioFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixRatioFrameLayout);
        fixOrientation = typedArray.getBoolean(R.styleable.FixRatioFrameLayout_isFixOrientation, false);
        int width = typedArray.getInt(R.styleable.FixRatioFrameLayout_int_W, -1);
        int height = typedArray.getInt(R.styleable.FixRatioFrameLayout_int_H, -1);
        // -1 is the default for a missing attribute, so the ratio is taken only when both are
        // given; for example W 9 and H 16 give 0.5625.
        if (width != MODE_NONE && height != MODE_NONE) {
            ratio = (float) width * 1.0F / (float) height;
        }

        mode = typedArray.getInt(R.styleable.FixRatioFrameLayout_fix_mode, 0);

        typedArray.recycle();
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public void setFixOrientation(boolean fixOrientation) {
        this.fixOrientation = fixOrientation;
    }

    public void setFixedSize(int width, int height) {
        mode = MODE_FIXED;
        fixedWidth = width;
        fixedHeight = height;
    }

    /**
     * The mode is chosen once from the orientation at call time and is not recomputed in
     * onMeasure. setRatio also replaces a mode set earlier by setFixedSize.
     */
    public void setRatio(float ratio) {
        if (fixOrientation && getResources() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mode = MODE_LANDSCAPE;
        } else {
            mode = MODE_PORTRAIT;
        }

        this.ratio = ratio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == MODE_PORTRAIT) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // Example: width 1080 with ratio 0.5625 gives height round(1080 / 0.5625) = 1920.
                // A width size of 0 leaves both specs as passed.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round((float) width * 1.0F / ratio), MeasureSpec.EXACTLY);
            }
        } else if (mode == MODE_LANDSCAPE) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                // Example: height 1080 with ratio 16/9 gives width round(1080 * 1.777...) = 1920.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round((float) height * 1.0F * ratio), MeasureSpec.EXACTLY);
            }
        } else if (mode == MODE_FIXED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }

        int _height = MeasureSpec.getSize(heightMeasureSpec);
        int _width = MeasureSpec.getSize(widthMeasureSpec);
        // Exact float comparison, so only ratios computed as these same fractions match. For any
        // other ratio the stored sizes keep their earlier values, which are 0 before the first
        // match.
        if (ratio == 9.0F / 16 || ratio == 2.0F / 3) {
            ratioHeight = _height;
            ratioWidth = _width;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
