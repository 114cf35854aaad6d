package com.zalnera.sdk.pplibrary.bean;

/**
 * Stand-in for the PP login SDK's RefreshTokenBean: the new token a token refresh answers with.
 */
public class RefreshTokenBean {

    private final String token;

    public RefreshTokenBean(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
