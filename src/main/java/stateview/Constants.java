/*
 * Compile-time constants for the state view library: debug switch, package name, build variant,
 * invalid ID and empty string.
 */
package stateview;

public final class Constants {

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE = "com.torbedor.tv.sdk.stateview";

    public static final String BUILD_VARIANT = "publish";

    public static final int INVALID_ID = -1;

    public static final String EMPTY_STRING = "";

}
