/*
 * Adds rounded-corner clipping to FixRatioFrameLayout. setCornerRadii fills the radius array,
 * onMeasure turns the measured bounds and radii into a rounded-rectangle path, and dispatchDraw
 * clips the canvas to that path before children are drawn.
 */
package com.torbedor.we.valueadded.ssp.core.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Description: 定长规的帧布局 设置圆角
 */
public class FixRatioRoundFrameLayout extends FixRatioFrameLayout {

    /**
     * Eight values for Path.addRoundRect: an x and y radius pair per corner, in top-left,
     * top-right, bottom-right, bottom-left order.
     */
    public float[] cornerRadii = new float[8];

    public Path clipPath;         // 用于offscreen clip的剪切区域
    public boolean clipEnabled;   // 是否可以做clip和圆角
    public RectF roundRect;

    public FixRatioRoundFrameLayout(Context context) {
        this(context, null);
    }

    public FixRatioRoundFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixRatioRoundFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    private void initClip() {
        clipPath = new Path();
        this.clipEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Clipping happens before super.dispatchDraw so children draw only inside the rounded
        // shape; if clipPath throws, the children are drawn unclipped.
        try {
            if (clipEnabled) {
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
            }
        } catch (Exception e) {
            // 异常捕获，防止系统抛出错误
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 设置圆角半径
     */
    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.cornerRadii[0] = cornerRadii[1] = topLeft;
        this.cornerRadii[2] = cornerRadii[3] = topRight;
        this.cornerRadii[4] = cornerRadii[5] = bottomRight;
        this.cornerRadii[6] = cornerRadii[7] = bottomLeft;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 更新裁剪区域
        if (roundRect == null ||
            getMeasuredWidth() != roundRect.width() || getMeasuredHeight() != roundRect.height()) {
            roundRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            clipPath.reset();
            clipPath.addRoundRect(roundRect, cornerRadii, Path.Direction.CW);
        }
    }
}
