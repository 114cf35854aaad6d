/*
 * Keeps the login state in one shared instance that holds two observable values: the current
 * UserInfo and a MsgCode. Sentinel values in those fields are mapped to null for callers. On
 * creation, and again from a timer every 13 days, init reloads the persisted user through
 * UserInfoFactory and asks the server for a new token with the stored refresh token. A failed
 * refresh logs the user out, and a successful one saves the new token both on disk and in memory.
 */
package com.zalnera.sdk.pplibrary.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnera.sdk.pplibrary.bean.RefreshTokenBean;
import com.zalnera.sdk.pplibrary.bean.UserInfo;
import com.zalnera.sdk.pplibrary.common.MsgCode;
import com.zalnera.sdk.pplibrary.common.PpSdkConfig;
import com.zalnera.sdk.pplibrary.request.PpSdk;
import com.zalnera.sdk.pplibrary.sender.ErrorResponseModel;
import com.zalnera.sdk.pplibrary.sender.HttpSenderCallback;
import com.zalnera.sdk.pplibrary.sender.SenderManager;
import com.zalnera.sdk.pplibrary.utils.TLog;

import stream.ObservableValue;

import java.util.Timer;
import java.util.TimerTask;

import subject.BaseAd;

public class UserInfoManager {

    public static final String TAG = "UserInfoManager";
    /**
     * 1000*60*60*24*13 = 1,123,200,000 ms, which still fits in int before widening to long.
     */
    public static final long REFRESH_TOKEN_PERIOD = 1000 * 60 * 60 * 24 * 13 ;//13天(毫秒数)
    public BaseAd<UserInfo> mUserInfo;
    public BaseAd<MsgCode> msg;
    public UserInfoFactory userInfoFactory;
    /**
     * Replaced on each refreshTokeAtTime call, so only the latest schedule stays active.
     */
    public Timer mRefreshTokenTimer = new Timer();
    public static UserInfoManager instance;

    public UserInfoManager(Context ctx) {
        try {
            msg = BaseAd.createDefault(MsgCode.NULL);
            mUserInfo = BaseAd.createDefault(new UserInfo());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "初始化异常e: " + e.getMessage());
        }
        init(ctx.getApplicationContext());

    }

    /**
     * The context is used only by the first call; later calls return the existing instance.
     */
    public static UserInfoManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new UserInfoManager(ctx);
        }
        return instance;
    }


    /**
     * Returns null until getInstance(Context) has run.
     */
    public static UserInfoManager getInstance() {
        return instance;
    }


    public MsgCode getMsg() {
        // MsgCode.NULL is the unset sentinel and is reported as null.
        return msg.getValue() == MsgCode.NULL ? null : msg.getValue();
    }

    public ObservableValue<MsgCode> getMsgCode() {
        return msg;
    }

    public void setMsg(MsgCode codeMsg) {
        this.msg.onNext(codeMsg);
    }

    public String getToken() {
        return getUserInfo() != null&&getUserInfo().getData()!=null ? getUserInfo().getData().getToken() : null;
    }

    public UserInfo getUserInfo() {
        // Only the UserInfo.EMPTY instance counts as logged out. The initial new UserInfo() is a
        // separate object, so it is returned, and callers such as getToken check its data for
        // null.
        return mUserInfo.getValue() == UserInfo.EMPTY ? null : mUserInfo.getValue();
    }

    public ObservableValue<UserInfo> getUserInfoObservable() {
        return mUserInfo;
    }

    public String getUserName() {
        return getUserInfo() != null&&getUserInfo().getData()!=null ? getUserInfo().getData().getUserName() : null;
    }

    /**
     * Runs from the constructor and from each timer tick. Each run rebuilds the factory and, if a
     * stored user exists, publishes it and starts a new refresh, which reschedules the timer.
     */
    public void init(final Context context) {
        TLog.i(TAG, "init");
        if (context == null) {
            TLog.i(TAG, "失败！");
            return;
        }
        userInfoFactory = new UserInfoFactory(context.getApplicationContext());
        UserInfo info = userInfoFactory.getLoginedUserInfo();
        // Assumes a stored UserInfo always has non-null data; a user without a name is ignored.
        if (info != null && !TextUtils.isEmpty(info.getData().getUserName())) {
            setUserInfo(info);
            refreshTokenAndAutoLogin(info.getData().getRefreshToken());
        }
    }

    private void refreshTokenAndAutoLogin(String refreshToken) {
        // The callback runs when the request completes. It may run after refreshTokeAtTime below,
        // because the timer is scheduled without waiting for the result.
        SenderManager.getTvSportsSender()
                .refreshToken(new HttpSenderCallback<RefreshTokenBean>() {
                    @Override
                    public void onFail(ErrorResponseModel errorResponseModel) {

                        //失败 退出登录
                        loginOut();

                    }

                    @Override
                    public boolean onSuccess(RefreshTokenBean refreshTokenBean) {
                        // An empty token leaves the stored and in-memory tokens unchanged; the
                        // callback returns false either way.
                        if (!TextUtils.isEmpty(refreshTokenBean.getToken())) {

                            userInfoFactory.saveToken(refreshTokenBean.getToken());
                            if (getUserInfo()!=null&& getUserInfo().getData()!=null) {
                                getUserInfo().getData().setToken(refreshTokenBean.getToken());
                            }

                        }
                        return false;
                    }
                }, refreshToken);

        refreshTokeAtTime();
    }

    public boolean isLogined() {
        // Logged in requires both a non-empty user name and a non-empty token.
        return !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getToken());
    }

    public void login(final PpSdk.GetLoginInterface getLoginInterface, final String userName, final String pass) {
        // When the channel is prohibited, no request is sent and the caller is told through
        // onFail.
        if (PpSdkConfig.getProhibit()) {
            if (getLoginInterface != null) {
                getLoginInterface.onFail("渠道被禁用!");
            }
            return;
        }
        PpSdk.login(new PpSdk.GetLoginInterface() {
            @Override
            public void onFail(String message) {
                if (getLoginInterface != null) {
                    getLoginInterface.onFail(message);
                }
                // A failed login also clears the in-memory user and the persisted data.
                loginOut(); //清除token和userinfo
            }

            @Override
            public void onSuccess(boolean isSuccess) {
                if (getLoginInterface != null) {
                    getLoginInterface.onSuccess(isSuccess);
                }
                refreshTokeAtTime();
            }
        }, userName, pass);
    }

    /**
     * Unlike loginOut, this clears only the in-memory user and keeps the persisted data.
     */
    public void loginFailed() {
        mUserInfo.onNext(UserInfo.EMPTY);
        TLog.i(TAG, "login failed");
    }

    public void loginOut() {
        TLog.d(TAG, "loginOut");
        mUserInfo.onNext(UserInfo.EMPTY);
        userInfoFactory.logout();
    }

    public void setUserInfo(UserInfo info) {
        // Observers see the new user before it is persisted.
        mUserInfo.onNext(info);
        userInfoFactory.saveLoginedUserInfo(info);
    }

    /**
     * 每13天定时刷新
     */
    public void refreshTokeAtTime() {
        TLog.i("refreshTokeAtTime");
        // A cancelled Timer cannot be reused, so a fresh one is created each time.
        mRefreshTokenTimer.cancel();
        mRefreshTokenTimer = new Timer();
        // The first run comes one period after scheduling, then every period, on the timer's own
        // thread.
        mRefreshTokenTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                init(PpSdkConfig.application);

            }
        }, REFRESH_TOKEN_PERIOD, REFRESH_TOKEN_PERIOD);
        TLog.i("refreshTokeAtTime");
    }
}
