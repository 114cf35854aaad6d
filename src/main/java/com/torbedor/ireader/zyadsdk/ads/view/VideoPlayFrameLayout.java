package com.torbedor.ireader.zyadsdk.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the landing page's video: its height follows its width by ratio (height / width),
 * so 0.5625 gives a 16:9 frame. A ratio of 0 leaves the parent's specs as they are.
 */
public class VideoPlayFrameLayout extends FrameLayout {

    public float ratio;

    public VideoPlayFrameLayout(Context context) {
        super(context);
    }

    public VideoPlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio > 0 && width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
