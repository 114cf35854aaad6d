package com.zalnera.dac.logclient;

/**
 * Stand-in for the log client's PostResult: the URL a log is posted to and the body to post.
 */
public class PostResult {

    public final String url;
    public final String body;

    public PostResult(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
