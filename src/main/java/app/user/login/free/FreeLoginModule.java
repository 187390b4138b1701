/*
 * Free-login backend registered with the module manager: it gets a login result by sending the
 * stored login info to the backend rather than showing any login screen. login posts a message to
 * a handler on looper 0 and loginWithMemory to one on looper 1; both handlers run loginAsync,
 * which enqueues a FreeLoginRequest. The response callback turns the reply into a FreeLoginRet,
 * stores it as the login record, notifies the listener and reports the attempt. Several other
 * LoginModule operations only log that they are unsupported and return null or nothing.
 */
package app.user.login.free;

import app.log.AppLogger;
import app.module.BaseModule;
import app.module.report.DataReporter;
import app.sdk.core.impl.module.user.LoginReporter;
import app.user.login.LoginModule;
import app.sdk.core.impl.module.user.login.free.network.FreeLoginRequest;
import app.sdk.core.impl.module.user.login.free.network.FreeLoginResponse;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.k.RequestCallback;
import com.tencent.ysdk.shell.framework.k.BackendClient;

import java.util.HashMap;
import java.util.Map;

public class FreeLoginModule extends BaseModule implements LoginModule {

    private Handler mainHandler;
    private Handler bgHandler;
    private UserListener userListener;
    private UserLoginRet loginRecord;

    public FreeLoginModule() {
        super.init();
        AppLogger.debug("YSDK_FREE_LOGIN", "FreeLoginUserModule init start");
        Looper mainLooper = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getLooper(0);
        mainHandler = new MainLoginHandler(mainLooper);
        Looper bgLooper = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getLooper(1);
        bgHandler = new BackgroundLoginHandler(bgLooper);
        AppLogger.debug("YSDK_FREE_LOGIN", "FreeLoginUserModule init end");
    }

    private void loginAsync() {
        AppLogger.debug("YSDK_LOGIN", "free login OK-loginAsync");
        // Epoch seconds, carried by the callback so the later report carries the time the request
        // began.
        final long startTime = System.currentTimeMillis() / 1000;
        ResponseCallback responseCallback = new ResponseCallback(startTime);
        FreeLoginRequest request =
                new FreeLoginRequest(FreeLoginManager.getInstance().getLoginInfo(), responseCallback);
        BackendClient.getInstance().enqueue(request);
        // Reported right after the request is queued, before any response arrives.
        LoginReporter.report(0, "1", ePlatform.FreeLogin);
    }

    /**
     * Copies the result into a plain UserLoginRet, forces platform 8 and adds the access token as
     * a type-6 token, the type that onLoginResult and FreeLoginManager.getLoginRecord later look
     * up.
     */
    private UserLoginRet convertToUserLoginRet(FreeLoginRet loginRet) {
        AppLogger.debug("YSDK_LOGIN", "FreeLoginRet2UserLoginRet>>>" + loginRet.toString());
        UserLoginRet userLoginRet = new UserLoginRet(loginRet);
        userLoginRet.platform = 8;
        if (loginRet != null) {
            UserToken token = new UserToken();
            token.type = 6;
            token.value = loginRet.accessToken;
            userLoginRet.token.add(token);
        }
        return userLoginRet;
    }

    /**
     * If any lookup for the extras throws, the extras gathered so far are still sent. The event is
     * always sent with platform 7 and true as the last argument; FreeLoginManager also calls this
     * with epoch seconds.
     */
    public static void reportFreeLoginEvent(FreeLoginRet loginRet, long startTime) {
        AppLogger.trace("reportFreeLoginEvent");
        Map<String, String> extMap = new HashMap<String, String>();
        try {
            extMap.put("isFirst", String.valueOf(loginRet.getUserType()));
            extMap.put("channel", com.tencent.ysdk.shell.framework.ShellManager.getInstance().getChannel());
            extMap.put("regChannel", loginRet.getRegChannel());
            extMap.put("offerid", com.tencent.ysdk.shell.framework.ShellManager.getInstance().getOfferId());
        } catch (Exception exception) {
            AppLogger.logException("sandbox",exception);
        }
        DataReporter.reportEvent("YSDK_User_Login_LocalLogin_FREELOGIN", loginRet.flag,
                loginRet.msg, 7, loginRet.open_id, extMap, startTime, true);
    }

    /**
     * A null result becomes a failure with ret 1 and flag 3104, so the listener is still notified.
     */
    private void onLoginResult(FreeLoginRet loginRet) {
        if (loginRet == null) {
            loginRet = new FreeLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 3104;
            loginRet.msg = "notify game login ret is null";
        }

        loginRet.setLoginType(0);
        loginRecord = convertToUserLoginRet(loginRet);

        // The listener gets a separate UserLoginRet, so platform changes made on it, as
        // FreeLoginManager.OnLoginNotify makes, leave loginRecord's own platform field at 8. Its
        // type-6 token is retyped to 3 for WX and 1 otherwise.
        UserLoginRet notifyLoginRet = new UserLoginRet();
        notifyLoginRet.copy(loginRecord);
        notifyLoginRet.platform = loginRet.platform;
        int tokenType = 1;
        if (notifyLoginRet.platform == ePlatform.WX.val()) {
            tokenType = 3;
        }
        notifyLoginRet.getTokenByType(6).type = tokenType;

        if (userListener != null) {
            userListener.OnLoginNotify(notifyLoginRet);
        }
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        AppLogger.error("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        AppLogger.error("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    @Override
    public void logout() {
        AppLogger.debug("YSDK", "Free logout!");
        // Only the local record is cleared; the next getLoginRecord builds an empty one with
        // platform 8.
        loginRecord = null;
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        AppLogger.error("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        // The listener is still called, with null, so a waiting caller gets an answer.
        if (listener != null) {
            listener.OnRelationNotify(null);
        }
    }

    /**
     * Lazily creates an empty record with platform 8 and returns the stored object itself, so the
     * edits in FreeLoginManager.getLoginRecord land on it.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        AppLogger.debug("YSDK", "Free login getLoginRecord");
        if (loginRecord == null) {
            loginRecord = new UserLoginRet();
            loginRecord.platform = 8;
        }
        return loginRecord;
    }

    @Override
    public void loginWithLocalRecord(boolean checkAutoExpires) {
        AppLogger.error("YSDK_DOCTOR", "Free login don't support loginWithLocalRecord!");
    }

    @Override
    public void login() {
        AppLogger.debug("YSDK_LOGIN", "Free login OK-login");
        Message loginMsg = new Message();
        // Code 1 is the only one MainLoginHandler acts on; login and loginWithMemory differ only
        // in which handler and looper run loginAsync.
        loginMsg.what = 1;
        mainHandler.sendMessage(loginMsg);
    }

    @Override
    public Object getPlatformObject() {
        AppLogger.error("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public void loginWithLaunchRecord() {
        AppLogger.error("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
    }

    @Override
    public void loginWithMemory() {
        AppLogger.debug("YSDK_LOGIN", "Free login OK-login");
        Message loginMsg = new Message();
        loginMsg.what = 2;
        bgHandler.sendMessage(loginMsg);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debug("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        return false;
    }

    private class MainLoginHandler extends Handler {
        public MainLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AppLogger.debug("YSDK_LOGIN", "loginAsync");
                loginAsync();
            }
        }
    }

    private class BackgroundLoginHandler extends Handler {
        public BackgroundLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                AppLogger.debug("YSDK_LOGIN", "loginAsync in bg");
                loginAsync();
            }
        }
    }

    /**
     * A response with ret 0 is filled from the response and the manager's state; any other becomes
     * a failure with ret 1, flag 100105 and the server's message.
     */
    private class ResponseCallback implements RequestCallback<FreeLoginResponse> {
        private long reportStartTime = 0;

        public ResponseCallback(long startTime) {
            this.reportStartTime = startTime;
        }

        @Override
        public void onResponse(FreeLoginResponse response) {
            AppLogger.debug("YSDK_LOGIN", "FreeLoginUserModule#response>>>" + response.toString());
            FreeLoginRet loginRet;
            if (response.ret == 0) {
                loginRet = new FreeLoginRet();
                loginRet.fillFromResponse(response);
            } else {
                loginRet = new FreeLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.msg = response.msg;
            }

            // The listener is notified before the report is sent.
            onLoginResult(loginRet);
            reportFreeLoginEvent(loginRet, reportStartTime);
        }
    }
}
