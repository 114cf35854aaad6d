package com.torbedor.readBasics.net.network.response;

/**
 * A finished response: its HTTP code and the result (for a download, the saved file's path).
 */
public class NetResponse<T> {

    public int code;
    public T data;

    public NetResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
