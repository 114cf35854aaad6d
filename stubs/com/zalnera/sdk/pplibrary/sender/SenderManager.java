package com.zalnera.sdk.pplibrary.sender;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalnera.sdk.pplibrary.account.UserInfoFactory;
import com.zalnera.sdk.pplibrary.bean.RefreshTokenBean;
import com.zalnera.sdk.pplibrary.bean.UserInfo;
import com.zalnera.sdk.pplibrary.common.PpSdkConfig;

import java.util.UUID;

/**
 * Stand-in for the PP login SDK's SenderManager: its sender answers token refreshes itself, with no
 * server. A refresh token matches when it is the stored user's; it is then answered with a new
 * token on the main thread.
 */
public class SenderManager {

    /** Error codes of the stand-in's answers. */
    static final int ERROR_NOT_INITIALIZED = 1;
    static final int ERROR_BAD_REFRESH_TOKEN = 2;

    private static final TvSportsSender SENDER = new TvSportsSender();

    private SenderManager() {
    }

    public static TvSportsSender getTvSportsSender() {
        return SENDER;
    }

    public static class TvSportsSender {
        private final Handler main = new Handler(Looper.getMainLooper());

        TvSportsSender() {
        }

        public void refreshToken(final HttpSenderCallback<RefreshTokenBean> callback, final String refreshToken) {
            if (callback == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (PpSdkConfig.application == null) {
                        callback.onFail(new ErrorResponseModel(ERROR_NOT_INITIALIZED, "sdk not initialized"));
                        return;
                    }
                    UserInfo stored = new UserInfoFactory(PpSdkConfig.application).getLoginedUserInfo();
                    if (TextUtils.isEmpty(refreshToken) || stored == null
                            || !refreshToken.equals(stored.getData().getRefreshToken())) {
                        callback.onFail(new ErrorResponseModel(ERROR_BAD_REFRESH_TOKEN, "refresh token not valid"));
                        return;
                    }
                    callback.onSuccess(new RefreshTokenBean(UUID.randomUUID().toString()));
                }
            });
        }
    }
}
