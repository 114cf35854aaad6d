package com.torbedor.utils;

import android.app.Application;

/**
 * Holds the Application, set once where the app starts (AppInitializer.init).
 */
public final class ContextUtils {

    private static volatile Application sApplication;

    private ContextUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getContext() {
        return sApplication;
    }
}
