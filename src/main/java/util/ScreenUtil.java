package util;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class ScreenUtil {

    /**
     * dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
