package apm;

import android.app.Application;

import com.apm.insight.MonitorCrash;
import com.torbedor.utils.LOG;

import app.crash.CrashReporter;

/**
 * Starts the APM Insight SDK with ApmConfig and hands its crash monitor to CrashReporter, which
 * drops every report until then. Runs once.
 */
public final class ApmSdk {

    private static volatile boolean sInitialized;

    private ApmSdk() {
    }

    public static synchronized void init(Application app) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        CrashReporter.setMonitorCrash(new MonitorCrash());
        LOG.D("ApmSdk", "apm started, app " + ApmConfig.appId + " version " + ApmConfig.versionName
                + "(" + ApmConfig.versionCode + ")");
    }
}
