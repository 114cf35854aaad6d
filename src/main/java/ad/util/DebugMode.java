package ad.util;

import android.text.TextUtils;

/**
 * Debug switches of the ad layer.
 */
public class DebugMode {

    /**
     * Whether the host app is a debuggable build.
     */
    public static boolean isDebug() {
        return AppEnv.isDebuggable();
    }

    /**
     * In a debuggable build every named position counts as configured.
     */
    public static boolean isPosConfigured(String posId) {
        return isDebug() && !TextUtils.isEmpty(posId);
    }
}
