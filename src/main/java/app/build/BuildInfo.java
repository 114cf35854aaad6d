/*
 * Compile-time build constants: debug is off, the build type is release, the library's identity
 * and version are fixed, logging is on and tracing is off. Callers inline these static final
 * primitives and strings when they compile.
 */
package app.build;

/**
 * 构建配置常量
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.ss.ttffmpeg";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.ss.ttffmpeg";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.1.106.201-tob";
    public static final String LIBRARY_NAME = "ttffmpeg";
    public static final boolean ENABLE_LOGGING = true;
    public static final boolean ENABLE_TRACING = false;
}
