package com.zalnera.sdk.pplibrary.sender;

/**
 * Stand-in for the PP login SDK's HttpSenderCallback: the answer to one request.
 */
public interface HttpSenderCallback<T> {
    void onFail(ErrorResponseModel error);

    boolean onSuccess(T result);
}
