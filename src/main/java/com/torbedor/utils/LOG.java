/*
 * Every public method turns its message into a string and funnels into log, and the lower-case
 * variants use the tag "LOG". Logging is on by default, and init(false) silences logcat only.
 */
package com.torbedor.utils;

import android.util.Log;

/**
 * The app's log: prints to logcat while enabled (init) and hands every line, printed or not, to the
 * monitor that setLogMonitor installs.
 */
public final class LOG {

    public enum LEVEL {VERBOSE, DEBUG, INFO, WARN, ERROR}

    public interface LogMonitor {
        void onLog(String tag, String msg, LEVEL level);
    }

    private static final String DEFAULT_TAG = "LOG";
    private static volatile boolean sEnable = true;
    private static volatile LogMonitor sMonitor;

    private LOG() {
    }

    public static void init(boolean enable) {
        sEnable = enable;
    }

    public static void setLogMonitor(LogMonitor monitor) {
        sMonitor = monitor;
    }

    public static void D(String tag, Object msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        log(LEVEL.DEBUG, tag, String.valueOf(msg));
    }

    public static void I(String tag, Object msg) {
        log(LEVEL.INFO, tag, String.valueOf(msg));
    }

    public static void E(String tag, Object msg) {
        // A Throwable passed as the message is logged as its full stack trace, not its toString.
        log(LEVEL.ERROR, tag, msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
    }

    public static void E(String tag, Object msg, Throwable t) {
        // A null throwable adds nothing; otherwise its stack trace follows the message on a new
        // line.
        log(LEVEL.ERROR, tag, String.valueOf(msg) + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
    }

    public static void d(String msg) {
        D(DEFAULT_TAG, msg);
    }

    public static void i(String msg) {
        I(DEFAULT_TAG, msg);
    }

    public static void e(Throwable t) {
        E(DEFAULT_TAG, t);
    }

    public static void e(String msg, Throwable t) {
        E(DEFAULT_TAG, msg, t);
    }

    private static void log(LEVEL level, String tag, String msg) {
        if (sEnable) {
            switch (level) {
                case DEBUG:
                    Log.d(tag, msg);
                    break;
                case INFO:
                    Log.i(tag, msg);
                    break;
                case ERROR:
                    Log.e(tag, msg);
                    break;
                // Any level not matched above, which includes WARN, prints through Log.v.
                default:
                    Log.v(tag, msg);
                    break;
            }
        }
        // Read into a local once, so a concurrent setLogMonitor(null) between the check and the
        // call cannot lead to a call on null.
        LogMonitor monitor = sMonitor;
        if (monitor != null) {
            monitor.onLog(tag, msg, level);
        }
    }
}
