/*
 * Tests UserInfoManager's login, logout, restore and token refresh, checking each result both in
 * the manager and in what UserInfoFactory has stored. setUp drops the singleton so that each test
 * builds a fresh manager from stored state, and initialises PpSdkConfig for the SDK calls. idle
 * runs the main looper so that queued callbacks and refreshes finish before the assertions. The
 * callback records its answers as text such as "ok:true".
 */
package com.zalnera.sdk.pplibrary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalnera.sdk.pplibrary.bean.UserInfo;
import com.zalnera.sdk.pplibrary.common.PpSdkConfig;
import com.zalnera.sdk.pplibrary.request.PpSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoManagerTest {

    private Application app;
    /**
     * Collects each callback answer in order, as "ok:" plus the flag or "fail:" plus the message.
     */
    private final StringBuilder answers = new StringBuilder();
    private final PpSdk.GetLoginInterface callback = new PpSdk.GetLoginInterface() {
        @Override
        public void onFail(String message) {
            answers.append("fail:").append(message);
        }

        @Override
        public void onSuccess(boolean isSuccess) {
            answers.append("ok:").append(isSuccess);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, getInstance would return the manager from an earlier test with its
        // user still loaded.
        UserInfoManager.instance = null;
        PpSdkConfig.init(app, "key", "secret", "0.0", "0.0", "0.0", null, "", true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginMakesTheUserCurrentAndLogoutForgetsIt() {
        UserInfoManager manager = UserInfoManager.getInstance(app);
        assertFalse(manager.isLogined());
        // idle lets the posted result reach the callback before answers is checked.
        manager.login(callback, "reader", "secret-pass");
        idle();
        assertEquals("ok:true", answers.toString());
        assertTrue(manager.isLogined());
        assertEquals("reader", manager.getUserName());
        // The manager's token equals the one a new factory reads from storage, so login also
        // persisted the user.
        assertEquals(manager.getToken(), new UserInfoFactory(app).getLoginedUserInfo().getData().getToken());

        manager.loginOut();
        assertNull(manager.getUserInfo());
        assertFalse(manager.isLogined());
        assertNull(new UserInfoFactory(app).getLoginedUserInfo());
    }

    @Test
    public void aRefusedLoginReportsAndClearsTheStoredUser() {
        new UserInfoFactory(app).saveLoginedUserInfo(new UserInfo(new UserInfo.Data("old", "t0", "r0")));
        UserInfoManager manager = UserInfoManager.getInstance(app);
        // An empty password is expected to be refused, and the refusal also clears the previously
        // saved "old" user, both in memory and in storage.
        manager.login(callback, "reader", "");
        idle();
        assertTrue(answers.toString(), answers.toString().startsWith("fail:"));
        assertNull(manager.getUserInfo());
        assertNull(new UserInfoFactory(app).getLoginedUserInfo());
    }

    @Test
    public void aStoredUserIsRestoredAndItsTokenRefreshed() {
        new UserInfoFactory(app).saveLoginedUserInfo(new UserInfo(new UserInfo.Data("reader", "t0", "r0")));
        UserInfoManager manager = UserInfoManager.getInstance(app);
        // getInstance loads the stored user synchronously, still with the saved token "t0". The
        // refresh runs only when the looper idles; it replaces the token and also saves the new
        // one.
        assertTrue(manager.isLogined());
        assertEquals("t0", manager.getToken());
        idle();
        assertNotEquals("t0", manager.getToken());
        assertEquals(manager.getToken(), new UserInfoFactory(app).getLoginedUserInfo().getData().getToken());
        assertEquals("reader", manager.getUserName());
    }

    @Test
    public void aFailedRefreshLogsTheStoredUserOut() {
        new UserInfoFactory(app).saveLoginedUserInfo(new UserInfo(new UserInfo.Data("reader", "t0", "r0")));
        UserInfoManager manager = UserInfoManager.getInstance(app);
        // Clearing PpSdkConfig.application before the looper runs the queued refresh makes the
        // refresh fail. The manager then logs the user out and the stored user is removed.
        PpSdkConfig.application = null;
        idle();
        assertFalse(manager.isLogined());
        assertNull(new UserInfoFactory(app).getLoginedUserInfo());
    }
}
