package com.zalnera.sdk.pplibrary.sender;

/**
 * Stand-in for the PP login SDK's ErrorResponseModel: the code and message of a failed request.
 */
public class ErrorResponseModel {

    private final int code;
    private final String message;

    public ErrorResponseModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResponseModel{code=" + code + ", message=" + message + "}";
    }
}
