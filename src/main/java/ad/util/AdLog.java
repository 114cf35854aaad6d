/*
 * Debug-only logging helpers: each method first checks DEBUG_ENABLED and returns when it is false.
 * When it is true, warnings, errors and errors with a throwable go to Log.e under one shared tag,
 * printStackTrace prints the throwable, and logInfo, logVerbose and logException write nothing.
 */
package ad.util;

import android.util.Log;

public class AdLog 
{
    /**
     * Read once when the class loads, so a later change in DebugMode does not reach these methods.
     */
    public static final boolean DEBUG_ENABLED = DebugMode.isDebug();

    public static void logInfo(String info) 
    {
        if (!DEBUG_ENABLED) 
        {
            return;
        }
    }

    public static void logVerbose(String verbose)
    {
        if (!DEBUG_ENABLED)
        {
            return;
        }
    }

    public static void logWarning(String warning)
    {
        if (DEBUG_ENABLED)
        {
            Log.e("zy_ad_mob", warning);
        }
    }

    public static void logError(String error)
    {
        if (!DEBUG_ENABLED) 
        {
            return;
        }
        Log.e("zy_ad_mob", error);
    }

    public static void logErrorWithThrowable(String error, Throwable throwable) 
    {
        if (!DEBUG_ENABLED) 
        {
            return;
        }
        if(throwable == null)
        {
            Log.e("zy_ad_mob", error);
        }
        else 
        {
            Log.e("zy_ad_mob", error, throwable);
        }
    }

    public static void printStackTrace(Throwable throwable)
    {
        if (DEBUG_ENABLED)
        {
            throwable.printStackTrace();
        }
    }

    public static void logException(String errorFlag, Throwable throwable)
    {
        if (!DEBUG_ENABLED)
        {
            return;
        }
    }
}
