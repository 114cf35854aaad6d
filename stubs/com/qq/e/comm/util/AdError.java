/*
 * Stand-in for the Tencent GDT ad SDK's AdError: the code and message of a failed load.
 */
package com.qq.e.comm.util;

public class AdError {

    /** Stand-in: the error code of a request without a position id. */
    static final int ERROR_POS_ID = 4001;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** Stand-in: the error a request without a position id fails with. */
    public static AdError noPosIdError() {
        return new AdError(ERROR_POS_ID, "position id is empty");
    }
}
