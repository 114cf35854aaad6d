package com.torbedor.base.api;

/**
 * Task names of the delivery (toufang) events that HoistManager reports.
 */
public final class HoistConstant {

    /** The user left the app with a double back press. */
    public static final String TASK_TOUFANG_EXIT = "toufang_exit";

    private HoistConstant() {
    }
}
