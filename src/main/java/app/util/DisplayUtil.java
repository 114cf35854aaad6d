package app.util;

import android.content.res.Resources;

/**
 * Display measures read once from the system resources.
 */
public class DisplayUtil {

    public static int statusBarHeight = readStatusBarHeight();

    private static int readStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the system has no such dimen resource.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
