package com.torbedor.readBasics.net.network.exception;

/**
 * A failed request: the HTTP code, or -1 when no response came, and the reason.
 */
public class BaseException extends Exception {

    private final int code;

    public BaseException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
