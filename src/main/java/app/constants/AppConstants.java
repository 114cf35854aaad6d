package app.constants;

/**
 * Application level constants.
 */
public final class AppConstants {

    // Build constants

    public static final boolean DEBUG = false;

    /**
     * A compile-time constant is inlined into callers, so every class that reads it must be
     * rebuilt after a change.
     */
    public static final String BUILD_TYPE = "publish";

    /**
     * Integer value indicating invalid resource identifier.
     */
    public static final int INVALID_ID = -1;

    /**
     * String value repesenting an empty {@code String} object.
     */
    public static final String EMPTY = "";

    public static final String MAIN_PACKAGE = "com.torbedor.tv.main.impl";
}
