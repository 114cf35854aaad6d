/*
 * Holds the active log level: LEVEL_HIGH unless the build is debuggable, in which case AdRuntime's
 * level replaces it once at class load.
 */
package ad.util;

import ad.store.AdRuntime;

public class LogLevels {
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MID = 2;
    public static final int LEVEL_HIGH = 3;
    public static final int LEVEL_MAX = 4;

    public static int level =LEVEL_HIGH;
    static {
        if (AppEnv.isDebuggable()) {
            level =AdRuntime.getLogLevel();
        }
    }
}
