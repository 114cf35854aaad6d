package com.torbedor.ui.smartrefresh.util;

import android.content.res.Resources;

/**
 * Size conversions for the refresh layout and its callers.
 */
public final class SmartUtil {

    private SmartUtil() {
    }

    /** dp to whole pixels, rounded to the nearest, for the screen's density. */
    public static int dp2px(float dp) {
        return (int) (0.5f + dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
