package app.util;

import com.torbedor.utils.LOG;

/**
 * Tagged log lines of the download code, written through LOG.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        LOG.D(tag, msg);
    }

    public static void error(String tag, String msg) {
        LOG.E(tag, msg);
    }
}
