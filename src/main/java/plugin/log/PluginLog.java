package plugin.log;

import android.util.Log;

/**
 * Log of the plugin code; callers log only while ENABLED.
 */
public class PluginLog {

    public static final boolean ENABLED = true;

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
