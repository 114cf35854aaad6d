package com.torbedor.readBasics.net.network.response;

/**
 * The request that failed, handed to onError beside the exception.
 */
public class ExceptionResponse {

    public final String url;

    public ExceptionResponse(String url) {
        this.url = url;
    }
}
