package com.apm.insight.log;

import android.util.Log;

/**
 * Stand-in for the APM Insight SDK's VLog: the SDK keeps these lines in its own log for upload;
 * here they go to the system log under "VLog/" + tag.
 */
public class VLog {

    private VLog() {
    }

    public static void v(String tag, String msg) {
        Log.v("VLog/" + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d("VLog/" + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i("VLog/" + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w("VLog/" + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e("VLog/" + tag, String.valueOf(msg));
    }
}
