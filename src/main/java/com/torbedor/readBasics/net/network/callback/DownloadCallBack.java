package com.torbedor.readBasics.net.network.callback;

import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;

/**
 * A download's events, called on the download's own thread: progress while the body is written,
 * then onComplete with the HTTP code, or onError when no response came or the file could not be
 * written.
 */
public abstract class DownloadCallBack<T> {

    public abstract void onComplete(NetResponse<T> response);

    public abstract void onError(ExceptionResponse exceptionResponse, BaseException error);

    public abstract void update(long progress, long total, boolean done);
}
