package com.apm.insight;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the APM Insight SDK's MonitorCrash: custom error reports, which the SDK uploads,
 * are written to the system log with their data and stack trace.
 */
public class MonitorCrash {

    static final String TAG = "MonitorCrash";

    public void reportCustomErr(String title, String message, Throwable throwable) {
        reportCustomErr(title, message, throwable, null);
    }

    public void reportCustomErr(String title, String message, Throwable throwable, Map<String, String> data) {
        Log.e(TAG, title + ": " + message + (data != null && !data.isEmpty() ? " " + data : ""), throwable);
    }
}
