/*
 * Paints in four layers inside onDraw. First comes a rounded rectangle in the background colour,
 * then the same rectangle clipped to the done width in the progress colour. Next the normal text
 * is clipped to the remaining width, and last the text layout is redrawn, clipped to the done
 * width, in the progress text colour. The split point is the width times progress. Colours are 0,
 * which is transparent, until set, and each setter invalidates so the next frame shows the change.
 */
package com.zy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView drawn as a rounded progress bar: the background colour with the done part filled from
 * the left in the progress colour. Text over the filled part is drawn in the progress text colour.
 */
public class ProgressTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;
    private int bgColor;
    private int progressColor;
    private int progressTextColor;
    private float progress;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        invalidate();
    }

    /**
     * Progress from 0 to 1.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a view 200 px wide at progress 0.3 puts the split at x = 60.
        float doneWidth = width * progress;

        rect.set(0, 0, width, height);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        if (doneWidth > 0) {
            canvas.save();
            // Clipping the full rounded rectangle, instead of drawing a narrower one, keeps the
            // left corners rounded and the fill's right edge straight at the split.
            canvas.clipRect(0, 0, doneWidth, height);
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }

        // The text in the remaining part keeps the normal text colour.
        canvas.save();
        canvas.clipRect(doneWidth, 0, width, height);
        // super.onDraw draws the text in its normal colour, and the clip keeps it to the unfilled
        // part so the two colours meet at the split.
        super.onDraw(canvas);
        canvas.restore();

        Layout layout = getLayout();
        if (doneWidth > 0 && layout != null) {
            canvas.save();
            canvas.clipRect(0, 0, doneWidth, height);
            int top = getExtendedPaddingTop();
            // The text block's vertical offset is worked out again to match where TextView placed
            // it, because layout.draw starts at the canvas origin.
            int space = height - top - getExtendedPaddingBottom();
            // Only centre-vertical gravity shifts the text: for example, 40 px of space and a 20
            // px layout move it down by 10. Any other gravity draws from the top padding.
            if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL && space > layout.getHeight()) {
                top += (space - layout.getHeight()) / 2;
            }
            canvas.translate(getCompoundPaddingLeft() - getScrollX(), top - getScrollY());
            // The shared text paint takes the progress text colour only for this draw and is then
            // restored, so later drawing keeps the normal colour.
            int textColor = getPaint().getColor();
            getPaint().setColor(progressTextColor);
            layout.draw(canvas);
            getPaint().setColor(textColor);
            canvas.restore();
        }
    }
}
