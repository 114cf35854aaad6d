package com.torbedor.iReader.JNI.engine;

/**
 * Stand-in for the native reader engine's ZLError: the error code and message an engine call
 * fills in when it fails; 0 means no error.
 */
public class ZLError {

    public int code;
    public String message;

    public void set(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
