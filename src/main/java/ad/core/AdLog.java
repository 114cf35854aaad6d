/*
 * Static logging helpers for the ad code, each gated on a DEBUG flag read from
 * AppEnv.isDebuggable() when the class loads. The error methods write through android.util.Log at
 * error level under one fixed tag, and printStack prints a throwable's trace. In a non-debuggable
 * build every method returns without output.
 */
package ad.core;

import android.util.Log;

import ad.util.AppEnv;

///////////////////////////////////////////////////////////////////////////
// 该类所有的log均只能在 DEBUG 的情况下可用
///////////////////////////////////////////////////////////////////////////

/**
 * AD模块 log 工具类
 */
public class AdLog {

    /**
     * Evaluated once at class initialization, so later changes to debuggability are not seen.
     */
    public static final boolean DEBUG = AppEnv.isDebuggable();

    public static void logVerbose(String message) {
        if (DEBUG) {
        }
    }

    public static void logInfo(String message) {
        if (DEBUG) {
        }
    }

    public static void logWarning(String message, Throwable throwable) {
        if (DEBUG) {
        }
    }

    public static void logError(String message) {
        if (DEBUG) {
            Log.e("demo_ad_mob", message);
        }
    }

    public static void logErrorMessage(String message) {
        if (DEBUG) {
            Log.e("demo_ad_mob", message);
        }
    }

    public static void logErrorWithCause(String message, Throwable throwable) {
        if (DEBUG) {
            // A null cause falls back to the two-argument overload, so only the message is logged.
            if (throwable == null) {
                Log.e("demo_ad_mob", message);
            } else {
                Log.e("demo_ad_mob", message, throwable);
            }
        }
    }

    public static void printStack(Throwable throwable) {
        if (DEBUG) {
            // When DEBUG is true, a null throwable here throws NullPointerException.
            throwable.printStackTrace();
        }
    }

}
