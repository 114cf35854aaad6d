/*
 * Forwards custom error reports to a MonitorCrash instance held in a static field. setMonitorCrash
 * must be called first; until then, or while the field is null, every report is dropped without
 * notice. The two forms that take no throwable create a new Exception named after the title to
 * pass along with the report.
 */
package app.crash;

import com.apm.insight.MonitorCrash;

import java.util.HashMap;

public class CrashReporter {

    public static MonitorCrash monitorCrash;

    public static void setMonitorCrash(MonitorCrash monitorCrash) {
        CrashReporter.monitorCrash = monitorCrash;
    }

    public static void reportCustomError(String title, String message) {
        if (monitorCrash != null) {
            monitorCrash.reportCustomErr(title, message, new Exception(title));
        }
    }

    public static void reportCustomErrorWithMap(String title, String message, HashMap<String, String> customData) {
        if (monitorCrash != null) {
            monitorCrash.reportCustomErr(title, message, new Exception(title), customData);
        }
    }

    public static void reportCustomErrorWithCause(String title, String message, Throwable throwable, HashMap<String, String> customData) {
        if (monitorCrash != null) {
            monitorCrash.reportCustomErr(title, message, throwable, customData);
        }
    }
}
