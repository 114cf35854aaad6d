package com.torbedor.ireader.zyadsdk.ads.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image of a card, native or splash ad. Its height is either the ad's given height, or its width
 * times a height/width ratio; the base height stands in while the view has no width yet. With
 * neither set it measures as a plain ImageView.
 */
public class AdImageView extends ImageView {

    /** Height in pixels from the ad's size; 0 or less leaves the height to the layout. */
    public int imageHeight;
    /** Height divided by width; 0 or less turns the ratio off. */
    public float ratio;
    public int baseHeight;

    public AdImageView(Context context) {
        super(context);
    }

    public void setImageHeight(int height) {
        this.imageHeight = height;
        requestLayout();
    }

    public void setAdHeight(int height) {
        setImageHeight(height);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (ratio > 0) {
            int height = width > 0 ? (int) (width * ratio) : baseHeight;
            setMeasuredDimension(width, height);
        } else if (imageHeight > 0) {
            setMeasuredDimension(width, imageHeight);
        }
    }
}
