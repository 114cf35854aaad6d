/*
 * Keeps a finished response's status code and body bytes, so a handler can still read them after
 * the connection has been closed.
 */
package com.torbedor.app.net.api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A finished HTTP response: its status code and the whole body, already read.
 */
public class HttpResponse {

    private final int code;
    private final Body body;

    public HttpResponse(int code, byte[] bytes, Charset charset) {
        this.code = code;
        this.body = new Body(bytes, charset);
    }

    public int getCode() {
        return code;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {

        private final byte[] bytes;
        private final Charset charset;

        Body(byte[] bytes, Charset charset) {
            // A null body becomes empty bytes, so getString gives "" instead of failing.
            this.bytes = bytes == null ? new byte[0] : bytes;
            // When the response gives no charset, the text is decoded as UTF-8.
            this.charset = charset == null ? StandardCharsets.UTF_8 : charset;
        }

        public String getString() {
            return new String(bytes, charset);
        }
    }
}
