/*
 * Keeps the application Context in a static field for the getters; setAppContext must run before
 * getAppClassLoader, which dereferences the stored context.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import app.config.AppConfig;

/**
 * @Description 获取 ApplicationContext 工具
 */

public class AppContextHolder {

    public static final boolean debugMode = AppConfig.DEBUG_MODE;

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Application application) {
        appContext = application;
    }

    /**
     * 获取 app 的 ClassLoader
     *
     * @return app 的 ClassLoader
     */
    public static ClassLoader getAppClassLoader() {
        return getAppContext().getClassLoader();
    }
}
