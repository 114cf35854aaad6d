/*
 * Build-wide constants: a debug flag, package name, channel, numeric app id, SDK and app version
 * values, several booleans, numeric scale values and string identifiers. Every field is a static
 * final primitive or String with a constant initializer. javac therefore copies the value into
 * each class that reads it, so a changed value only reaches those classes when they are
 * recompiled.
 */
package app.config;

public final class AppConfig {

    public static final double SCALE_A = 107;

    public static final double SCALE_B = 107;

    public static final double SCALE_C = 101;

    public static final double SCALE_D = 105;

    public static final double SCALE_E = 110;

    public static final double SCALE_F = 104;

    /**
     * As a compile-time false constant, any block guarded by if (DEBUG_MODE) is dropped from the
     * compiled code of the classes that use it.
     */
    public static final boolean DEBUG_MODE = false;

    public static final String APP_PACKAGE_NAME = "com.app.fengyiFree";

    public static final String BUILD_CHANNEL = "publish";

    /**
     * APP_ID is an int, while the other identifiers below are Strings.
     */
    public static final int APP_ID = 10010;

    public static final String SDK_VERSION = "1.0.0.1";

    public static final int FLAG_F = 3;

    public static final boolean FLAG_G = false;

    public static final boolean FLAG_H = false;

    public static final String PERMISSION_MASK = "101000011";

    public static final boolean FLAG_J = false;

    public static final String SDK_APP_ID = "YOUR_SDK_APP_ID";

    public static final String POS_ID_L = "YOUR_POS_ID";

    public static final String POS_ID_M = "YOUR_POS_ID";

    public static final boolean FLAG_N = false;

    public static final String APP_NAME = "iReader";

    public static final String PLATFORM_ID_P = "YOUR_PLATFORM_ID_1";

    public static final boolean FLAG_Q = false;

    public static final String PLATFORM_ID_R = "YOUR_PLATFORM_ID_2";

    public static final boolean FLAG_S = false;

    /**
     * The numeric version code and the dotted version name are independent constants; changing one
     * does not update the other.
     */
    public static final int APP_VERSION_CODE = 7720200;

    public static final String APP_VERSION_NAME = "7.72.0";

    public static final boolean FLAG_V = false;

    public static final String SIGN_TOKEN_W = "YOUR_APP_KEY";

    public static final String APP_CODE_X = "YOUR_APP_CODE";

    public static final String SECRET_KEY_Y = "YOUR_SECRET_KEY";

    public static final double SCALE_G = 104; // equals SCALE_F
}
