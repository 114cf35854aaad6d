/*
 * Holds process-wide app flags: whether the host app is debuggable, read from its ApplicationInfo,
 * and a mode value taken from the app's version code when detection runs.
 */
package ad.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import ad.store.AdRuntime;

public class AppEnv {

    /**
     * Null means not yet detected; it stays null when no context or ApplicationInfo was available,
     * so later calls retry.
     */
    public static volatile Boolean debuggable;

    public static int mode = 0;

    public static int getMode() {
        return mode;
    }

    public static boolean resolveDebuggable(Context appContext) {
        //读取调试开关
        if (debuggable == null) {
            detectDebuggable(appContext);
            // mode is reassigned on every call that finds debuggable still null, even when
            // detection had no context to read.
            mode = CommonUtils.getVersionCode(appContext);
        }
        return debuggable != null && debuggable;
    }

    /**
     * Runs no detection, so it reports false until resolveDebuggable or detectDebuggable has run
     * with a usable context.
     */
    public static boolean isDebuggable() {
        return debuggable != null && debuggable;
    }

    public static String getHostPackageName() {
        if (AdRuntime.getContext() != null) {
            return AdRuntime.getContext().getPackageName();
        }
        // An empty string, not null, is returned when no runtime context is set.
        return "";
    }

    public static void detectDebuggable(Context appContext) {
        if (debuggable == null) {
            if (appContext == null || appContext.getApplicationInfo() == null) {
                return;
            }
            final int flags = appContext.getApplicationInfo().flags;
            debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    /**
     * @return PendingIntent.FLAG_IMMUTABLE
     */
    public static int getPendingIntentFlags() {
        return PendingIntent.FLAG_IMMUTABLE;
    }
}
