package com.zy.base_module.utils;

/**
 * Stand-in for AaidUtil, the helper that reads the device's OAID and AAID through a native
 * library. That library cannot be had, so no identifier can be read: both calls answer "" (no
 * identifier), as on a device that offers none.
 */
public class AaidUtil {

    private AaidUtil() {
    }

    /** The OAID; "" as none can be read. */
    public static String stringFromJNI1() {
        return "";
    }

    /** The AAID; "" as none can be read. */
    public static String stringFromJNI2() {
        return "";
    }
}
