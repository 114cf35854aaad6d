/*
 * Draws an ImageView's content clipped to a rounded rectangle whose four corners can each be
 * rounded or square. onSizeChanged sets the clip rectangle to the area inside the padding. onDraw
 * rebuilds a path from that rectangle and the shared radii array on every frame, so the radius
 * setters only update the array and request a redraw. Anti-aliasing and bitmap filtering are
 * applied through a draw filter while the clip is active.
 */
package com.torbedor.we.valueadded.ssp.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class FixRatioRoundImageView extends ImageView {
    /**
     * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect reads
     * them: top-left, top-right, bottom-right, bottom-left. All zeros give square corners.
     */
    public float radii[] = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    public Path clipPath;
    /**
     * Holds the padding box and is written only in onSizeChanged, so it stays empty until the view
     * is first sized.
     */
    public RectF rect;
    public PaintFlagsDrawFilter drawFilter;

    public FixRatioRoundImageView(Context context) {
        super(context);
        init();
    }

    public FixRatioRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixRatioRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.clipPath = new Path();
        this.rect = new RectF();
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view
        // falls back to a software layer there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setCornerRadius(float radius) {
        this.radii[0] = radius;
        this.radii[1] = radius;
        this.radii[2] = radius;
        this.radii[3] = radius;
        this.radii[4] = radius;
        this.radii[5] = radius;
        this.radii[6] = radius;
        this.radii[7] = radius;
        // postInvalidate can be called off the UI thread; the new radii take effect in the next
        // onDraw.
        postInvalidate();
    }

    /**
     * Indices 4 and 5 are the bottom-right corner, so rBomDomi fills them before lBomDomi. For
     * example, setRadii(8f, true, true, false, false) gives {8,8,8,8,0,0,0,0}: rounded top corners
     * and square bottom ones.
     */
    public void setRadii(float radius, boolean lTop, boolean rTop, boolean lBomDomi, boolean rBomDomi) {
        this.radii[0] = lTop ? radius : 0;
        this.radii[1] = lTop ? radius : 0;
        this.radii[2] = rTop ? radius : 0;
        this.radii[3] = rTop ? radius : 0;
        this.radii[4] = rBomDomi ? radius : 0;
        this.radii[5] = rBomDomi ? radius : 0;
        this.radii[6] = lBomDomi ? radius : 0;
        this.radii[7] = lBomDomi ? radius : 0;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(rect, this.radii, Path.Direction.CW);
        // The clip sits between save and restore, so it only affects what super.onDraw draws.
        canvas.save();
        canvas.setDrawFilter(this.drawFilter);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 200x100 view with 10 padding on every side gets the rect (10,10,190,90), so the
        // rounding follows the content area rather than the view bounds.
        this.rect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }
}
