package com.zalnera.sdk.pplibrary.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalnera.sdk.pplibrary.bean.UserInfo;

/**
 * Stand-in for the PP login SDK's UserInfoFactory: keeps the signed-in user (name, token, refresh
 * token) in the app's private preferences.
 */
public class UserInfoFactory {

    static final String PREFS = "pp_sdk_user";
    static final String KEY_USER_NAME = "user_name";
    static final String KEY_TOKEN = "token";
    static final String KEY_REFRESH_TOKEN = "refresh_token";

    private final SharedPreferences prefs;

    public UserInfoFactory(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored user, or null when nobody is signed in. */
    public UserInfo getLoginedUserInfo() {
        String userName = prefs.getString(KEY_USER_NAME, null);
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        return new UserInfo(new UserInfo.Data(userName, prefs.getString(KEY_TOKEN, null),
                prefs.getString(KEY_REFRESH_TOKEN, null)));
    }

    public void saveLoginedUserInfo(UserInfo info) {
        if (info == null || info.getData() == null) {
            return;
        }
        prefs.edit()
                .putString(KEY_USER_NAME, info.getData().getUserName())
                .putString(KEY_TOKEN, info.getData().getToken())
                .putString(KEY_REFRESH_TOKEN, info.getData().getRefreshToken())
                .apply();
    }

    public void saveToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public void logout() {
        prefs.edit().clear().apply();
    }
}
