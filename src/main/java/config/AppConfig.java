/*
 * Fixed build constants naming the application id, build type and flavor, with DEBUG set to false.
 */
package config;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pandora.ttsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "player_premium";
}
