/*
 * Holds the host app's build values as mutable public statics with no checks or locking; string
 * fields start as empty strings, numbers at zero and flags at false until something assigns them.
 */
package com.torbedor.utils;

/**
 * The host app's build values, set at start by AppInitializer.initBuildConfig.
 */
public final class APPUtil {

    public static String APPLICATION_ID = "";
    public static int PLGUIN_API_VERSION;
    public static int VERSION_CODE;
    public static String VERSION_NAME = "";
    public static String INNER_VERSION_CODE = "";
    public static boolean IS_DEBUG;
    public static boolean IS_TOUFANG;
    /**
     * The VERSION_ fields from here down are doubles, so they compare as numbers rather than as
     * version strings.
     */
    public static double VERSION_MINE;
    public static double VERSION_BOOKSTORE;
    public static double VERSION_BOOKSHELF;
    public static double VERSION_READER;
    public static double VERSION_BOOKDETAILS;
    public static double VERSION_SEARCH;
    public static double VERSION_FIND;
    public static boolean IS_DG_CONFIG;
    public static String CUSTOMER_ID = "";

    private APPUtil() {
    }
}
