/*
 * Builds filled rectangle GradientDrawables with a stroke, using either one corner radius or
 * separate per-corner radii. Each call returns a new drawable.
 */
package app.splash;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 创建形状的Factory类，主要用于创建Drawable
 */
public class DrawableFactory {
    /**
     * 四角分别设置不同的半径值
     *
     * @param stockWidth 边框宽度
     * @param stockColor 边框颜色
     * @param radiusArr  半径数组
     * @param color      填充色
     */
    public static Drawable createCornerDrawable(int stockWidth, int stockColor, float[] radiusArr, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radiusArr);
        drawable.setColor(color);
        drawable.setStroke(stockWidth, stockColor);
        return drawable;
    }

    /**
     * Same as createCornerDrawable, but passes one radius for all four corners.
     */
    public static Drawable createRoundedDrawable(int stockWidth, int stockColor, float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke(stockWidth, stockColor);
        return drawable;
    }
}
