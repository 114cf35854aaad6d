/*
 * Shared constants: a debug switch fixed to false, a package name, a channel name, and sentinel
 * invalid and empty values.
 */
package app.config2;

public final class AppConstants {

    public static final boolean DEBUG_ENABLED = false;

    public static final String API_PACKAGE = "com.torbedor.tv.main.api";
    public static final String CHANNEL_PUBLISH = "publish";
    public static final int INVALID_VALUE = -1;
    public static final String EMPTY_TEXT = "";
}
