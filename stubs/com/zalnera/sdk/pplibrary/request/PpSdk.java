package com.zalnera.sdk.pplibrary.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalnera.sdk.pplibrary.account.UserInfoFactory;
import com.zalnera.sdk.pplibrary.account.UserInfoManager;
import com.zalnera.sdk.pplibrary.bean.UserInfo;
import com.zalnera.sdk.pplibrary.common.PpSdkConfig;

import java.util.UUID;

/**
 * Stand-in for the PP login SDK's PpSdk: signs a user in with no server. Once the SDK is
 * initialised, any non-empty user name and password sign in: a new session (token and refresh
 * token) becomes the signed-in user (of the SDK's UserInfoManager once it exists, else only stored)
 * and the caller is told on the main thread.
 */
public class PpSdk {

    private PpSdk() {
    }

    public static void login(final GetLoginInterface callback, final String userName, final String pass) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!PpSdkConfig.isInitialized()) {
                    if (callback != null) {
                        callback.onFail("sdk not initialized");
                    }
                    return;
                }
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass)) {
                    if (callback != null) {
                        callback.onFail("user name and password are required");
                    }
                    return;
                }
                UserInfo info = new UserInfo(new UserInfo.Data(userName, UUID.randomUUID().toString(),
                        UUID.randomUUID().toString()));
                UserInfoManager manager = UserInfoManager.getInstance();
                if (manager != null) {
                    manager.setUserInfo(info);
                } else {
                    new UserInfoFactory(PpSdkConfig.application).saveLoginedUserInfo(info);
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public interface GetLoginInterface {
        void onFail(String message);

        void onSuccess(boolean isSuccess);
    }
}
