package com.zalnera.sdk.pplibrary.bean;

/**
 * Stand-in for the PP login SDK's UserInfo: the signed-in user, whose data holds the user name and
 * the session's token and refresh token. EMPTY stands for "nobody signed in".
 */
public class UserInfo {

    public static final UserInfo EMPTY = new UserInfo();

    private Data data;

    public UserInfo() {
    }

    public UserInfo(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userName;
        private String token;
        private String refreshToken;

        public Data(String userName, String token, String refreshToken) {
            this.userName = userName;
            this.token = token;
            this.refreshToken = refreshToken;
        }

        public String getUserName() {
            return userName;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
