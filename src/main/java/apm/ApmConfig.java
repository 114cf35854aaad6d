package apm;

/**
 * The app's settings for the APM (crash and performance monitoring) SDK, set before ApmSdk.init.
 */
public final class ApmConfig {

    public static long versionCode;
    public static String versionName;
    public static String appId;
    public static String appKey;

    private ApmConfig() {
    }
}
