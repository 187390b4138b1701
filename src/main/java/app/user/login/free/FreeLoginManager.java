/*
 * Process-wide singleton that holds the free-login state parsed from a JSON login-info string and
 * fronts the LoginModule registered as user_free_login. setLoginInfo fills the cloud user id,
 * tokens, login mode, auto-login flag, platform and extra yyb data; the validity checks,
 * getOfferId and FreeLoginRet.fillFromResponse read them back. Login calls record the requested
 * platform and forward to the module, which is looked up lazily and cached. setUserListener
 * registers this object with the module, so login results pass through OnLoginNotify, which stamps
 * the requested platform on them before handing them to the game's listener.
 */
package app.user.login.free;

import app.log.AppLogger;
import app.util.StringUtils;
import app.util.ValueUtils;
import app.module.BaseModule;
import app.module.ModuleManager;
import app.user.login.LoginModule;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginManager implements UserListener, IFreeLoginUserApi {

    /**
     * Last result seen by OnLoginNotify; loginBeforeCheck copies it into the caller's object.
     */
    private UserLoginRet loginRet;
    private UserListener userListener;
    private int loginMode;
    private String cloudToken;
    private String cloudUserId;
    private String cloudPayToken;
    /**
     * Raw isAutoLogin value from the login info; only the exact string "1" makes isAutoLogin
     * return true.
     */
    private String autoLoginFlag;
    private String loginInfo;
    private String guid;
    private int yybPluginVersion;

    private LoginModule loginModule;

    /**
     * Platform requested by the last login or loginWithMemory call. Until one of them runs it is
     * null, getLoginRecord returns an error record and OnLoginNotify leaves the platform as the
     * module set it.
     */
    private ePlatform loginPlatform;
    /**
     * Platform named in the login info; stays QQ until setLoginInfo parses one.
     */
    private ePlatform loginPlatformFromInfo = ePlatform.QQ;

    private FreeLoginManager() {
    }

    /**
     * Only "2" maps to WX; an empty, missing or any other value maps to QQ.
     */
    private ePlatform parsePlatform(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            if ("2".equals(platform)) {
                return ePlatform.WX;
            } else {
                return ePlatform.QQ;
            }
        }
        return ePlatform.QQ;
    }

    /**
     * optString and optInt return defaults for missing keys, so guid becomes empty and the plugin
     * version 0.
     */
    private void parseYybExtra(JSONObject yyb_extra) {
        if (null == yyb_extra) {
            return;
        }
        guid = yyb_extra.optString("guid");
        yybPluginVersion = yyb_extra.optInt("yybPluginVersion");
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile FreeLoginManager instance;

    public static FreeLoginManager getInstance() {
        if (instance == null) {
            synchronized (FreeLoginManager.class) {
                if (instance == null) {
                    instance = new FreeLoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * Decodes the data field of the login info: Base64 text holding JSON with a yyb_extra object.
     * Empty or "none" input, text that does not decode, an empty result or invalid JSON all return
     * without touching guid or yybPluginVersion.
     */
    private void parseExtraData(String extraData) {
        byte[] decode = null;
        String originData = null;
        if (TextUtils.isEmpty(extraData) || "none".equalsIgnoreCase(extraData)) {
            return;
        }

        // "0x3D" stands in for the '=' padding of the Base64 data
        extraData = extraData.replace("0x3D", "=");
        // A Base64 error is only logged; decode then stays null and the check below returns.
        try {
            decode = Base64.decode(extraData.getBytes("US-ASCII"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (decode != null && decode.length > 0) {
            try {
                originData = new String(decode, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

        if (TextUtils.isEmpty(originData)) {
            return;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(originData);
            parseYybExtra(obj.optJSONObject("yyb_extra"));
        } catch (JSONException e) {
            AppLogger.logException("sandbox",e);
        }
    }

    /**
     * The module is cached once found; while ModuleManager has none, or the registered module is
     * not a LoginModule, every call looks it up again and returns null.
     */
    private LoginModule getLoginModule() {
        if (loginModule != null) {
            return loginModule;
        } else {
            ModuleManager moduleManager = ModuleManager.getInstance();
            if (moduleManager != null) {
                BaseModule baseModule = moduleManager.getModule("user_free_login");
                if (baseModule instanceof LoginModule) {
                    loginModule = (LoginModule) baseModule;
                }
            }
            return loginModule;
        }
    }

    /**
     * The module calls this because setUserListener registered this object; the ret is stored even
     * when no game listener is set.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        loginRet = ret;
        // Replaces the platform the module reported with the one requested through login or
        // loginWithMemory.
        if (ret != null && this.loginPlatform != null) {
            ret.platform = this.loginPlatform.val();
        }
        AppLogger.debug("YSDK_LOGIN", "OnLoginNotify>>>");
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        if (userListener != null) {
            userListener.OnRelationNotify(ret);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
        }
    }

    public String getGuid() {
        return guid;
    }

    public void login(ePlatform platform) {
        this.loginPlatform = platform;
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.login();
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("login"));
        }
    }

    /**
     * Stores the game listener and routes the module's callbacks through this object; if the
     * module is not available yet, only the listener is stored and results cannot reach it.
     */
    public void setUserListener(UserListener listener) {
        this.userListener = listener;
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.setUserListener(this);
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("setUserListener"));
        }
    }

    public void loginWithLocalRecord(boolean isAutoLogin) {
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.loginWithLocalRecord(isAutoLogin);
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("loginWithLocalRecord"));
        }
    }

    public boolean isLoginInfoValid(int platform) {
        return checkLoginInfoValid(platform, false);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            return loginModule.onActivityResult(requestCode, resultCode, data);
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("onActivityResult"));
        }
        return false;
    }

    /**
     * Valid means any non-empty login info with a platform other than Guest; the content of the
     * info is not examined. With isReport it also sends a report through FreeLoginModule with ret
     * -1 and flag 103103 when valid or 103102 when not.
     */
    public boolean checkLoginInfoValid(int platform, boolean isReport) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(loginInfo) &&
                platform != ePlatform.Guest.val()) {
            isValid = true;
        }

        // The login info is logged only as "***" or an empty string.
        AppLogger.info("YSDK", "isLoginInfoVaild>>>isValid:" + isValid + ", mLoginInfo:"
                + (TextUtils.isEmpty(loginInfo) ? "" : "***") + ", platform:" + platform);

        if (isReport) {
            FreeLoginRet loginRet = new FreeLoginRet();
            loginRet.ret = -1;
            loginRet.flag =
                    isValid ? 103103 : 103102;
            // The ternary binds first, so only the invalid message carries the platform and the
            // masked login info.
            loginRet.msg = isValid ? "login info is valid" : "login info is inValid" + ", " +
                    "platform" + platform + ", loginInfo:" + (TextUtils.isEmpty(loginInfo) ? "" : "***");
            FreeLoginModule.reportFreeLoginEvent(loginRet, System.currentTimeMillis() / 1000);
        }
        return isValid;
    }

    public void loginWithMemory(ePlatform platform) {
        this.loginPlatform = platform;
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.loginWithMemory();
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("loginWithMemory"));
        }
    }

    public boolean isAutoLogin() {
        boolean isAutoLogin =
                !TextUtils.isEmpty(autoLoginFlag) && autoLoginFlag.equals("1");
        AppLogger.debug("YSDK_LOGIN", "getIsAutoLogin=" + isAutoLogin);
        return isAutoLogin;
    }

    public int getLoginMode() {
        return loginMode;
    }

    /**
     * Needs both the module and a platform set by an earlier login call; otherwise it returns a
     * new record with ret 1 and flag 1005. The record from the module is edited as returned, not
     * copied: the platform is overwritten and the type-6 token gets type 3 for WX or 1 for any
     * other platform.
     */
    public UserLoginRet getLoginRecord() {

        LoginModule loginModule = getLoginModule();
        UserLoginRet loginRecord = null;
        if (loginModule != null && this.loginPlatform != null) {
            loginRecord = loginModule.getLoginRecord();
            loginRecord.platform = this.loginPlatform.val();
            int tokenType = 1;
            if (this.loginPlatform == ePlatform.WX) {
                tokenType = 3;
            }
            loginRecord.getTokenByType(6).type = tokenType;
        } else {
            AppLogger.debug("YSDK_LOGIN", "getLoginRecord>>>null");
            loginRecord = new UserLoginRet();
            loginRecord.ret = 1;
            loginRecord.flag = 1005;
        }
        return loginRecord;
    }

    /**
     * Returns the offerid key of the login-info JSON, or an empty string when the info is empty,
     * lacks the key or is not valid JSON.
     */
    public String getOfferId() {
        if (TextUtils.isEmpty(loginInfo)) {
            return "";
        }
        try {
            JSONObject data = new JSONObject(loginInfo);
            return data.optString("offerid");
        } catch (JSONException exception) {
            AppLogger.logException("sandbox",exception);
        }
        return "";
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public ePlatform getLoginPlatformFormInfo() {
        return loginPlatformFromInfo;
    }

    public String getCloudPayToken() {
        return cloudPayToken;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public boolean isDebug() {
        return com.tencent.ysdk.shell.framework.ShellManager.getInstance().isDebuggable();
    }

    /**
     * Checks the platform named in the login info, not the requested one, so it works before any
     * login call.
     */
    public boolean isFreeAutoLoginValid() {
        boolean isAutoLoginValid =
                isLoginInfoValid(loginPlatformFromInfo.val()) && isAutoLogin();

        AppLogger.debug("YSDK_LOGIN", "isFreeAutoLoginValid>>>" + isAutoLoginValid);
        return isAutoLoginValid;
    }

    public int getYybPluginVersion() {
        return yybPluginVersion;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public void loginWithLaunchRecord() {
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.loginWithLaunchRecord();
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("loginWithLaunchRecord"));
        }
    }

    /**
     * With FreeLoginModule, loginWithMemory only queues the request on a background handler, so
     * the result copied here is whatever the last OnLoginNotify stored rather than the outcome of
     * this call. Returns the copied platform, or 0 when no ret object is given.
     */
    public int loginBeforeCheck(ePlatform platform, UserLoginRet ret) {
        loginWithMemory(platform);
        if (ret != null) {
            ret.copy(loginRet);
        }
        AppLogger.debug("YSDK_LOGIN", "loginBeforeCheck return");
        return ret != null ? ret.platform : 0;
    }

    public void logout() {
        LoginModule loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.logout();
        } else {
            AppLogger.warn("YSDK_LOGIN_FREE", ValueUtils.getNotInitMessage("logout"));
        }
    }

    /**
     * loginInfo always takes the new string, but only non-empty info updates the parsed fields, so
     * an empty string keeps the values from an earlier call. Info that is not valid JSON is logged
     * and also leaves every parsed field unchanged, while checkLoginInfoValid still counts it as
     * valid because it only tests for non-empty info.
     */
    public void setLoginInfo(String info) {
        AppLogger.debug("YSDK_LOGIN", "setLoginInfo>>>");
        loginInfo = info;
        if (!StringUtils.isEmpty(info)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(info);
                cloudUserId = obj.optString("cloudUserID");
                cloudToken = obj.optString("cloudToken");
                cloudPayToken = obj.optString("cloudPayToken");
                loginMode = obj.optInt("loginMode");
                autoLoginFlag = obj.optString("isAutoLogin");
                loginPlatformFromInfo = parsePlatform(obj.optString("loginPlatform"));
                parseExtraData(obj.optString("data"));
            } catch (JSONException e) {
                AppLogger.logException("sandbox",e);
            }
            AppLogger.debug("YSDK_LOGIN", "info" +
                    ", mGOpenID=" + cloudUserId +
                    ", mGToken=" + (TextUtils.isEmpty(cloudToken) ? "" : "***") +
                    ", autoLogin=" + autoLoginFlag +
                    ", loginPlatformFormInfo=" + loginPlatformFromInfo);
        }
    }

}
