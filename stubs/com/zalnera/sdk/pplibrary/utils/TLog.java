package com.zalnera.sdk.pplibrary.utils;

import android.util.Log;

/**
 * Stand-in for the PP login SDK's TLog: its log lines go to the system log under "PpSdk".
 */
public class TLog {

    static final String TAG = "PpSdk";

    private TLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
}
