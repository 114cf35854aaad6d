package com.torbedor.base.theme;

import com.torbedor.utils.ContextUtils;

/**
 * Looks up the app's style resources by name.
 */
public final class ThemeProvider {

    private static final ThemeProvider INSTANCE = new ThemeProvider();

    private ThemeProvider() {
    }

    public static ThemeProvider getInstance() {
        return INSTANCE;
    }

    /** The style's id, or 0 when the app has no style of that name. */
    public int getThemeIdByName(String name) {
        return ContextUtils.getContext().getResources()
                .getIdentifier(name, "style", ContextUtils.getContext().getPackageName());
    }
}
