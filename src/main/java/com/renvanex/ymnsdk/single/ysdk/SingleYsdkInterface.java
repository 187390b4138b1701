/*
 * Connects the host SDK's channel plugin hooks to the YSDK library for login, payment, wake-up and
 * anti-addiction. Each outcome goes back to the host through sendResult with a numeric code: 102
 * for login success, 105, 106 and 107 for login failure, cancel and logout, and 200, 201 and 202
 * for payment success, failure and cancel. Login either reuses the locally stored record or shows
 * a platform picker, then resolves through OnLoginNotify and OnRelationNotify into loginCallBack.
 * A Handler posts delayed watchdog messages 0, 1 and 2, set and cleared by the volatile flags,
 * that stand in for a login, token or payment callback that never arrives.
 */
package com.renvanex.ymnsdk.single.ysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.platform.executor.ui.LoginUi;
import com.renvanex.platform.executor.ui.YmnAntiaddictionDialog;
import com.renvanex.ymnsdk.feature.YmnDataBuilder;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.util.YmnDataFunUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a YPlugin with activity entrance and FORCE policy; the class itself is the
 * listener for user, crash-report and anti-addiction callbacks and the Handler.Callback for its
 * own watchdog messages.
 */
@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class SingleYsdkInterface extends YmnChannelInterface
        implements
        BuglyListener,
        UserListener,
        Handler.Callback,
        AntiAddictListener,
        AntiRegisterWindowCloseListener {


    public static final String TAG = "singleYsdk";
    private static final String GUESTLOGIN = "ysdk_guest_login";

    /**
     * Created in onInit on the calling thread's Looper; every scheduling site null-checks it, so
     * callbacks arriving before onInit finishes simply skip the watchdog.
     */
    private Handler handler;
    /**
     * True while watchdog message 0 may still report a missing login callback; cleared by
     * __fixNoCallbackBugEnd.
     */
    private volatile boolean needBugFix;
    /**
     * Set when the picker starts a platform login and cleared when any login result arrives;
     * onResume uses it with logined to decide whether the user came back without a callback.
     */
    private volatile boolean onLogin;
    /**
     * Set only after a 102 login result is sent; queryUserInfo then ignores repeated login
     * notifications until a logout clears it.
     */
    private volatile boolean logined;
    /**
     * Marks a buyGoods call still awaiting OnPayNotify, so returning to the activity arms the
     * cancel watchdog.
     */
    private volatile boolean needBugPayFix;
    private volatile boolean isGuest = false;
    /**
     * Set when the host's own forced-logout dialog is shown; while true, loginCallBack sends no
     * success result.
     */
    private volatile boolean isYmnAntiaddiction;

    /**
     * The three values below are parsed from the payment's client_callback JSON and passed
     * straight to buyGoods.
     */
    private byte[] appResData;
    private String goodsTokenUrl;
    private String ysdkExt;

    /**
     * Last login result, filled from the stored record, a login notification or lazily in
     * updatePayToken; all later login and payment fields are read from it.
     */
    private UserLoginRet loginRet;
    private PersonInfo personInfo;

    /**
     * Static one-shot switch: set on the real-name notification so that the next
     * __fixSecondCallbackBegin skips scheduling the token watchdog and clears it instead.
     */
    private static volatile boolean isHandlerTag;

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        try {
            YSDKApi.init();

            Logger.i(TAG+"应用宝 在onInit中初始化");

            YSDKApi.setUserListener(this);//登录的回调
            // The listeners are registered before the handler exists, which is why every watchdog
            // call checks handler for null.
            handler = new Handler(this);
            YSDKApi.setBuglyListener(this);
            YSDKApi.setAntiAddictListener(this);
            YSDKApi.setAntiRegisterWindowCloseListener(this);
            // Both codes are sent only if every call above succeeded; an exception skips them and
            // is only logged.
            sendResult(100, null);
            sendResult(205, null); // 初始化成功
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(e.getMessage()+"--singleYsdk onInit---");
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        //复位之前的防沉迷弹窗显示状态
        isYmnAntiaddiction = false;
        //隐私框的设置
        YSDKApi.setSensitivePermissionSwitchStatus(false);
        //进入游戏的activity
        YSDKApi.setMainActivity(getMetaData("YSDK_MAIN_ACTIVITY"));
        Logger.i("singleYsdk"+"应用宝 在onCreate中初始化");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG+"这是应用宝的onResume");
        // Resume is the point where the user returns from a QQ or WeChat authorization or payment
        // screen, so each watchdog is armed here if its operation is still outstanding.
        __fixNoCallbackBugBegin();
        __fixNoPayCallbackBugBegin();
    }

    private static AtomicBoolean isFirst = new AtomicBoolean(false);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so YSDK can pick up results returned from external authorization activities.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        //这个地方是用来检测回调时候没有回来的
        int what = msg.what;

        Logger.i(TAG+" handleMessage 调到了 " + what);
        // Message 0 and 2 re-check their flags because the matching End method may have run after
        // the message was posted; message 3 is only logged.
        switch (what) {
            case 0: //这个是用于处理登录时没有回来状态
                try {
                    if (needBugFix) {
                        Log.e(TAG, "------------------------------------------");
                        Log.e(TAG, "------------fix callback bug--------------");
                        Log.e(TAG, "------------------------------------------");
                        // Reports a cancel (106) when, 3 s after resuming, the login started from
                        // the picker still has no notification.
                        sendResult(106, null);
                    } else {
                        Log.e(TAG, "---------- ignore callback bug -------------");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: //如果token 失效了
                Logger.i(TAG + "进入了，token的失效");
                // Reached 3 s after a 3100 or unrecognised login flag with no later login
                // activity; the session is dropped and a 105 failure sent.
                logoutIn();
                sendResult(105, "登陆失败 token的失效");
                break;
            case 2: //支付没有回调，按取消处理
                Logger.i(TAG + "支付取消了");
                // The flag is cleared before sending so a late OnPayNotify cannot pair with a
                // second 202.
                if (needBugPayFix) {
                    needBugPayFix = false;
                    sendResult(202, "支付取消了");
                }
                break;
            case 3: //实名认证
                Logger.i(TAG + "实名认证");
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }


    @YFunction(name = "ysdk_guest_login")
    public void guestLogin() {
        // A fresh login attempt cancels any pending token watchdog from an earlier attempt.
        __fixSecondCallbackBugEnd();
        YmnDataFunUtils.getInstance().loginStart(this);
        YSDKApi.login(ePlatform.Guest);
        // isGuest is set after the call, so queryUserInfo treats the result as a guest login only
        // if the notification arrives afterwards.
        isGuest = true;

    }

    @Override
    public void login() {
        __fixSecondCallbackBugEnd();
        //旧的数据来源
        loginRet = new UserLoginRet();
        //查询本地最近登录的帐号，ret为0说明已有最近使用帐号记录
        YSDKApi.getLoginRecord(loginRet);
        // Starting a new login resets both the forced-logout state and the guest mode, so the
        // success result can be sent again.
        isYmnAntiaddiction = false;
        isGuest = false;
        // getLoginRecord writes ret 0 into loginRet when a recent account exists; anything else
        // falls back to the picker dialog.
        if (loginRet.ret == 0) {
            loginWithHistory(loginRet);
        } else {
            loginWithDiyUi();
        }
    }


    void loginWithHistory(UserLoginRet ret) {
        this.loginRet = ret;
        // Skips interactive login; the answer arrives in OnRelationNotify, which sends the success
        // result with this stored loginRet.
        YSDKApi.queryUserInfo(ePlatform.getEnum(ret.platform));
    }


    void loginWithDiyUi() {
        LoginUi.showDialog(getActivity(), new LoginUi.YsdkClickListener() {
            @Override
            public void onClick(ePlatform platform) {
                // onLogin is set before YSDKApi.login so that, if the user leaves for the QQ or
                // WeChat app, onResume can arm the missing-callback watchdog.
                onLogin = true;
                YSDKApi.login(platform);
            }
        });
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Logger.i(TAG + "ysdk return OnLoginNotify " + ret);

        // Any login notification cancels both the missing-callback and token watchdogs; cases 3100
        // and default re-arm the token one.
        __fixNoCallbackBugEnd();
        __fixSecondCallbackBugEnd();
        switch (ret.flag) {
            case 0: //登录成功
                Logger.i(TAG + "ysdk return OnLoginNotify " + ret);
                // Flag 0 is success; queryUserInfo decides between guest completion, ignoring a
                // duplicate, or fetching the profile.
                queryUserInfo(ret);
                break;

            case 3100: /** Token 校验失败，需要重新拉起登录 */
                Logger.e("Login_TokenInvalid and we ignored this");
                // A 3100 token failure is not reported at once; if no new login activity cancels
                // message 1 within 3 s, handleMessage logs out and reports 105.
                __fixSecondCallbackBegin();//查询是否回调切回来，继续向下执行
                break;

            case LOGIN_NEEDREGISTER_REALNAME: /** 有账号但是没有实名认证 */
                Logger.d("您的账号没有实名认证，请完成实名认证后重试");
                // Marks the real-name case so the next token watchdog request is skipped once; the
                // host receives code 3103 itself.
                isHandlerTag = true;
                logined = false;
                sendResult(LOGIN_NEEDREGISTER_REALNAME, "您的账号没有实名认证，请完成实名认证后重试");
                break;
            case 3105: /** 有账号但是没有实名认证 */
                Logger.d("您的账号没有实名认证，Login_User_Logout");
                // Flag 3105 ends the session and is reported as a cancel with detail "106002", the
                // same code onWindowClose uses with "106001".
                logoutIn();
                sendResult(106, "106002");
                break;

            case 1004: /** QQ没有安装 */
            case 2000: /** WX没有安装 */
                onLogin = false;
                // Flag 1004 means QQ is not installed and 2000 WeChat; both show a toast, report
                // 105 and drop the YSDK session.
                LoginUi.showToast(getActivity(), ret.flag == 1004 ? "未安装QQ" : "未安装微信");
                sendResult(105, "QQ_NotInstall WX_NotInstall" + ret.flag + "|" + ret.msg);
                YSDKApi.logout();
                logined = false;
                isGuest = false;
                break;

            case 2002: /** 用户手动取消微信登录*/
            case 1001: /** 用户手动取消QQ登录*/
                onLogin = false;
                // A user cancel on either platform is a 106 result carrying the flag, unlike the
                // 105 failures around it.
                sendResult(106, "用户取消授权|" + ret.flag);
                YSDKApi.logout();
                logined = false;
                isGuest = false;
                break;
            case 1002: /** 登录失败 **/
            case 3000:
                onLogin = false;
                // Flags 1002 and 3000 are plain failures and include YSDK's message in the 105
                // detail.
                sendResult(105, "QQ_LoginFail,GUEST_LoginFail " + ret.flag + "|" + ret.msg);
                YSDKApi.logout();
                logined = false;
                isGuest = false;
                break;

            default:
                Logger.i("测试---default---");
                // Any unlisted flag is handled like 3100: the token watchdog decides after 3 s
                // unless another login attempt or success cancels it.
                __fixSecondCallbackBegin();
                break;
        }
    }




    private void queryUserInfo(UserLoginRet loginRet) {
        Log.e(TAG, "ysdk is logined, checkLogin");

        this.loginRet = loginRet;
        // Clearing onLogin here keeps onResume from arming the missing-callback watchdog once a
        // result has arrived.
        onLogin = false;


        // The token fields are refreshed even when this notification is ignored below.
        updatePayToken(getLoginedData());

        // A second success notification after 102 has already been sent is dropped, so the host
        // never gets 102 twice without an intervening logout.
        if (logined) {
            Log.e(TAG, "ysdk is logined, ingore this OnLoginNotify");
            return;
        }

        // Guests have no profile to query, so the success result is sent immediately with a null
        // nick, which loginCallBack replaces by the device model.
        if (isGuest) {
            loginCallBack(null);
            return;
        }

        // The profile request completes in OnRelationNotify, which builds the success result from
        // the first returned person.
        YSDKApi.queryUserInfo(ePlatform.getEnum(loginRet.platform));
    }


    private void __fixNoCallbackBugBegin() {
        // Only a picker-started login that has not yet succeeded arms the watchdog; history and
        // guest logins do not set onLogin.
        if (onLogin && !logined) {
            Logger.i("触发了登录----__fixNoCallbackBugBegin---");
            needBugFix = true;
            if (handler != null) {
                // Fires message 0 after 3000 ms; __fixNoCallbackBugEnd removes it if the
                // notification arrives first.
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    private void __fixNoCallbackBugEnd() {
        Logger.i("触发了登录----__fixNoCallbackBugEnd---");
        needBugFix = false;
        if (handler != null) {
            // removeMessages(0) drops a pending message that has not run yet; clearing needBugFix
            // also neutralises one already dequeued.
            handler.removeMessages(0);
        }
    }

    private void __fixNoPayCallbackBugBegin() {
        // Without an outstanding buyGoods call there is nothing to watch, so resuming after a
        // finished payment schedules nothing.
        if (!needBugPayFix) {
            return;
        }

        Logger.i("触发支付");
        if (handler != null) {
            // If OnPayNotify has not called __fixNoPayCallbackBugEnd within 3000 ms of resuming,
            // handleMessage reports the payment as cancelled (202).
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    private void __fixNoPayCallbackBugEnd() {
        needBugPayFix = false;
        if (handler != null) {
            handler.removeMessages(2);
        }
    }

    private void __fixSecondCallbackBegin() {
        Logger.i("进入到这__fixSecondCallbackBegin个测试中");
        // Consumes the real-name marker: one request is skipped and the marker reset, so the
        // following request schedules normally.
        if (isHandlerTag){
            isHandlerTag = false;
        }else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    private void __fixSecondCallbackBugEnd() {
        Logger.i("进入到这个11111__fixSecondCallbackBugEnd111111测试中");
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void OnWakeupNotify(final WakeupRet ret) {

        Logger.i("OnWakeupNotify 游戏需要在这里增加处理异账号的逻辑" + ret.flag);
        // Flags 0 and 3303 both only print here, so the later 3303 branch is never taken; only
        // 3301 and unlisted flags change state.
        if (ret.flag == 0 || 3303 == ret.flag) {
            System.out.println("login success flag:" + ret.flag);
            //唤醒成功
        } else if (3302 == ret.flag) {
            //处理异账号逻辑
            System.out.println("User_UrlLogin");
        } else if (ret.flag == 3303) {
            //异账号（该手机上没有这个登录态，但是有其他的登录态）
            System.out.println("diff account");
        } else if (ret.flag == 3301) {
            System.out.println("need login");
            // Flag 3301 means the wake-up carried no valid ticket: the session is dropped and the
            // host gets 107 so the user signs in again.
            YSDKApi.logout();
            logined = false;
            isGuest = false;
            sendResult(107, "没有有效的票据，登出游戏让用户重新登录");
        } else {
            // Any other wake-up flag also logs out and sends 107, with a shorter message.
            System.out.println("logout");
            YSDKApi.logout();
            logined = false;
            isGuest = false;
            sendResult(107, "登出");
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        Log.e(TAG, "ysdk return OnRelationNotify " + ret);
        try {
            // Only the first person in the result is used, for the nickname here and the picture
            // URLs in getLoginExt.
            if (ret.persons != null && ret.persons.size() > 0) {
                personInfo = ret.persons.firstElement();
                notifyLoginSuccess(loginRet, personInfo);
            } else {
                // An empty profile result counts as a lost login: the session is dropped and the
                // picker is shown again instead of reporting an error.
                YSDKApi.logout();
                logined = false;
                loginWithDiyUi();
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendResult(105, "登录方式异常，登录失败 OnRelationNotify" + e.getMessage());
            YSDKApi.logout();
            logined = false;
        }
    }

    //登录成功
    private void notifyLoginSuccess(UserLoginRet ret, PersonInfo person) {
        String nick = "";
        // A null person gives an empty nick, which loginCallBack replaces by the device model.
        if (person != null) {
            nick = person.nickName;
        }
        loginCallBack(nick);
        Logger.i("昵称+" + nick);
    }

    //登录失败
    private void loginFail() {
        sendResult(105, "登录方式异常，登录失败");
        YSDKApi.logout();
        logined = false;
        isGuest = false;
    }

    //登录成功的回调
    private void loginCallBack(String nick) {
        __fixSecondCallbackBugEnd();
        String loginType = getLoginType();
        needBugPayFix = false;
        // TextUtils.isEmpty covers both the guest null and an empty profile nickname, e.g. a guest
        // on a phone whose Build.MODEL is "ABC-1" gets nick_name "ABC-1".
        if (TextUtils.isEmpty(nick)) {
            nick = Build.MODEL;
        }

        Log.e(TAG, "ysdk return loginCallBack ");
        // While the forced-logout dialog is up the success result is withheld and logined stays
        // false, so a later success notification can still report.
        if (!isYmnAntiaddiction){
            YmnDataBuilder.createJson(this)
                    .append("uid", loginRet.open_id)
                    .append("session", loginRet.getAccessToken())
                    .append("uname", loginRet.pf)
                    .append("nick_name", nick)
                    .append("type", loginType)
                    .append("logintype", loginType)
                    .sendResult(102, getLoginExt());
            logined = true;
        }

    }


    private Object getLoginExt() {
        JSONObject jsonObject = new JSONObject();
        try {
            // getLoginType returns null for any platform other than QQ, WX or Guest, and
            // org.json's put with a null value removes the key instead of storing it.
            jsonObject.put("logintype", getLoginType());
            // Picture fields are added only after a profile query; guest and history logins
            // without OnRelationNotify send just logintype.
            if (personInfo != null) {
                jsonObject.put("picture_small", personInfo.pictureSmall);
                jsonObject.put("picture_middle", personInfo.pictureMiddle);
                jsonObject.put("picture_large", personInfo.pictureLarge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String getLoginType() {
        String loginType = null;
        // Maps the stored platform code to the host's type string: QQ to "qq", WX to "wx", Guest
        // to "guest", anything else to null.
        switch (ePlatform.getEnum(loginRet.platform)) {
            case QQ:
                loginType = "qq";
                break;
            case WX:
                loginType = "wx";
                break;
            case Guest:
                loginType = "guest";
                break;
        }
        return loginType;
    }

    //渠道外观 点击退出游戏
    @YFunction(name = "logout")
    @Override
    public void logout() {
        YSDKApi.logout();
        isGuest = false;
        logined = false;
        // Host-requested logout always answers with 107 and an empty message; the anti-addiction
        // dialog's button reaches this same path.
        sendResult(107, "");
    }

    @Override
    public void onLogin(Map<String, String> loginJson) {
        super.onLogin(loginJson);
        // Adds the YSDK payment identity fields to the host's login map after the base class has
        // handled it.
        updatePayToken(loginJson);
    }

    private void updatePayToken(Map<String, String> extMap) {
        Log.e(TAG, "update ysdk pay token");
        if (extMap == null) {
            return;
        }

        // Lazily loads the stored login record when no login result has been kept yet, e.g. when
        // the host calls onLogin before any notification.
        if (loginRet == null) {
            loginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(loginRet);
        }

        extMap.put("openid", loginRet.open_id);
        extMap.put("openkey", loginRet.getAccessToken());
        // For guests the pay token replaces the access token as openkey, so openkey and pay_token
        // carry the same value.
        if (isGuest) {
            extMap.put("openkey", loginRet.getPayToken());
        }
        extMap.put("pay_token", loginRet.getPayToken());
        extMap.put("pf", loginRet.pf);
        extMap.put("pfkey", loginRet.pf_key);
        extMap.put("type", getLoginType());
    }


    @Override
    public void pay(Map<String, String> payMap) {
        super.pay(payMap);

        // The host's client_callback may instead hold a server error; an object with both err_code
        // and msg ends the session and reports 201 "212", the same result as a 3100 payment flag.
        if (payMap.containsKey("client_callback")) {
            String callBack = payMap.get("client_callback");

            try {
                JSONObject jsonObject = new JSONObject(callBack);
                if (jsonObject.has("err_code") && jsonObject.has("msg")) {
                    Logger.i("jsonObject" + jsonObject.toString());
                    logoutIn();
                    sendResult(201, "212");
                    return;
                } else {
                    payYsdk(payMap);
                }
            } catch (Exception e) {
                // Unparsable client_callback JSON becomes a 201 carrying the parser message and
                // the raw callback text.
                sendResult(201, e.getMessage() + "|client_callback|" + callBack);
                Logger.i("client_callback" + e.getMessage());
            }
        } else {
            payYsdk(payMap);
        }

    }

    private void payYsdk(Map<String, String> payMap) {
        String callBack = payMap.get("client_callback");

        // A missing client_callback key reaches here with a null value and is reported as 201
        // without calling YSDK.
        if (!TextUtils.isEmpty(callBack)) {

            try {
                JSONObject jsonObject = new JSONObject(callBack);
                goodsTokenUrl = jsonObject.optString("goodsTokenUrl");
                // optString returns "" for a missing key, so an absent appResData becomes an empty
                // byte array encoded in the platform default charset.
                appResData = jsonObject.optString("appResData").getBytes();
                ysdkExt = jsonObject.optString("ysdkExt");
            } catch (JSONException e1) {
                e1.printStackTrace();
                sendResult(201, "callBack  解析出错");
                return;
            }
            // Set only after parsing succeeds, so the resume watchdog can report 202 if the
            // payment UI returns without OnPayNotify.
            needBugPayFix = true;
            Logger.i("开始调应用宝支付了ARG_SERVER_ID=" + payMap.get("server_id"));
            Logger.i("开始调应用宝支付了goodsTokenUrl=" + goodsTokenUrl);
            Logger.i("开始调应用宝支付了ysdkExt=" + ysdkExt);

            // server_id is passed as the first argument; OnPayNotify then turns YSDK's ret,
            // payState and flag into 200, 201 or 202.
            YSDKApi.buyGoods(payMap.get("server_id"), goodsTokenUrl, appResData, ysdkExt, new PayListener() {
                @Override
                public void OnPayNotify(PayRet payRet) {
                    __fixNoPayCallbackBugEnd();

                    // ret 0 means the request went through; payState then gives 0 success, 1 user
                    // cancel, 2 error and -1 unknown, the last two both reported as 201.
                    if (payRet.ret == 0) {
                        switch (payRet.payState) {

                            case 0:
                                // 支付成功
                                sendResult(200, payRet.flag + "|" + payRet.msg);
                                break;

                            case 1:
                                // 用户取消支付
                                sendResult(202, payRet.flag + "|" + payRet.msg);
                                break;

                            case 2:
                                sendResult(201, payRet.flag + "|payError_1+|" + payRet.msg);
                                break;

                            case -1:
                                sendResult(201, payRet.flag + "|payUnknow_1+|" + payRet.msg);
                                break;

                            default:
                                sendResult(201, payRet.flag + "|支付失败_1" + payRet.toString());
                                break;
                        }
                    } else {
                        // A failed request is classified by flag: 3100 logs out with 201 "212",
                        // 4001 is a cancel (202), and -1, 4002 and any other flag are 201 with
                        // different prefixes.
                        switch (payRet.flag) {

                            case 3100:
                                logoutIn();
                                sendResult(201, "212");
                                break;

                            case 4001:
                                sendResult(202, payRet.flag + "|" + payRet.msg);
                                break;

                            case -1:
                            case 4002:
                                sendResult(201, payRet.flag + "|payError_2+|" + payRet.msg);
                                break;

                            default:
                                sendResult(201, payRet.flag + "|支付失败_2" + payRet.msg);
                                break;
                        }
                    }
                }
            });

        } else {
            // payYsdk receives the map without the key check in pay, so this also covers a present
            // but empty client_callback.
            sendResult(201, "ARG_CLIENT_CALLBACK is null");
        }
    }

    public void logoutIn() {
        YSDKApi.logout();
        logined = false;
        isGuest = false;
    }
    //回调中，获取渠道的名称
    @Override
    public String getPluginName() {
        return "singleYsdk";
    }

    //渠道外观的编号
    @Override
    public String getPluginId() {
        return "20025";
    }

    @Override
    public int getPluginVersion() {
        return 101;
    }

    @Override
    public String getSdkVersion() {
        return "1.8.10";
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet loginLimitRet) {
        // Only ret 0 notices are acted on; every listed rule family breaks out of the switch, so
        // all families reach executeInstruction alike.
        if (loginLimitRet.ret == 0) {
            // 各规则目前都统一交给 executeInstruction 处理
            switch (loginLimitRet.ruleFamily) {
                case "xg_holiday_noplay":
                case "xg_work_noplay":
                case "xg_alltime_noplaytime":
                case "xg_holiday_tip":
                case "xg_work_tip":
                    break;
            }
            try {
                executeInstruction(loginLimitRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet timeLimitRet) {
        if (timeLimitRet.ret == 0) {
            // 各规则目前都统一交给 executeInstruction 处理
            switch (timeLimitRet.ruleFamily) {
                case "xg_holiday_noplay":
                case "xg_work_noplay":
                case "xg_alltime_noplaytime":
                case "xg_holiday_tip":
                case "xg_work_tip":
                    break;
            }
            try {
                executeInstruction(timeLimitRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * G.强制下线类-msdk 为开发者提供的参考指令枚举值
     */
    private static final int QIANGZHI_LOGOUT_TIP = 240;// 触发了防沉迷规则，非强制下线类
    private static final int QIANGZHI_LOGOUT = 241; //触发了防沉迷规则，强制下线类

    private static final int LOGIN_NEEDREGISTER_REALNAME = 3103; //玩家需要进入游戏成功，但没有实名认证

    private static boolean mAntiAddictExecuteState = false;

    /**
     * 把防沉迷指令转发给游戏，按需弹出强制下线窗口，并上报执行结果
     *
     * @param antiAddictRet 防沉迷的返回的结果，里面包含了此次防沉迷失败的原因
     * @throws JSONException
     */
    private void executeInstruction(AntiAddictRet antiAddictRet) throws JSONException {

        int modal = antiAddictRet.modal;        // 游戏建议的触发规则显示效果
        int reportType = antiAddictRet.type;    // 游戏建议的触发规则对应的通知类型

        // 此处根据游戏实际情形进行相应的提醒，此处仅为相应示，游戏可自行定制
        if ((reportType == 1 || reportType == 2 || reportType == 3) && !mAntiAddictExecuteState) {

            // The static flag is set here and reset to false before reporting, so it only blocks
            // re-entry during this body; a later notice is handled again.
            mAntiAddictExecuteState = true;

            JSONObject noticeJson = new JSONObject();
            noticeJson.put("title", antiAddictRet.title);
            noticeJson.put("content", antiAddictRet.content);

            // Modal 1 is the forced-offline kind and goes to the host as 241; any other modal is
            // only a tip and goes as 240, both with title and content JSON.
            if (modal == 1) {
                sendResult(QIANGZHI_LOGOUT, noticeJson.toString());
                // The host's own dialog opens only when the YMNSDK_OPEN_ANTIADDICTION_WINDOW
                // meta-data is the exact string "true", and setting isYmnAntiaddiction first keeps
                // later logins from sending 102.
                if (getMetaData("YMNSDK_OPEN_ANTIADDICTION_WINDOW").equals("true")) {
                    isYmnAntiaddiction = true;
                    tryRunOnUiThreadOrJustRun(new Runnable() {
                        @Override
                        public void run() {
                            Logger.e("ymn 弹窗");
                            openAntiaddictionWindow(antiAddictRet.title, antiAddictRet.content);
                        }
                    });
                }
            } else {
                sendResult(QIANGZHI_LOGOUT_TIP, noticeJson.toString());
            }

            //防沉迷统计上报
            changeExecuteState(false);
            // Tells YSDK the instruction was executed, stamped with the current time in
            // milliseconds.
            YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
        }
    }

    /**
     * Writes the static flag, so the state is shared by every instance of this plugin.
     */
    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    /**
     * 实名认证界面关闭，意味着退出游戏
     */
    @Override
    public void onWindowClose() {
        // Closing the real-name window ends the session and is reported as a cancel with detail
        // "106001".
        logoutIn();
        sendResult(106, "106001");
        Logger.d("关闭实名认证弹框");
    }

    /**
     * 腾讯sdk防沉迷  开始倒计时
     */
    @YFunction(name = "YSDK_AntiAddictGameStart")
    public void AntiAddictGameStart() {
        YSDKApi.setAntiAddictGameStart();//开始倒计时
    }

    /**
     * 腾讯sdk防沉迷  停止倒计时
     */
    @YFunction(name = "YSDK_AntiAddictGameEnd")
    public void AntiAddictGameEnd() {
        YSDKApi.setAntiAddictGameEnd();//停止倒计时

    }

    private void openAntiaddictionWindow(String title, String content) {
        final YmnAntiaddictionDialog dialog = new YmnAntiaddictionDialog(getActivity());
        // The dialog cannot be dismissed by back or outside taps; the single button is the only
        // way out and it logs out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(content)
                .setTitle(title)
                .setSingle(true)
                .setOnClickBottomListener(new YmnAntiaddictionDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // logout sends 107 to the host; isYmnAntiaddiction stays true until
                        // onCreate or login resets it.
                        logout();
                    }
                }).show();
    }


    @Override
    public byte[] OnCrashExtDataNotify() {
        // Returning null from both crash hooks attaches no extra data or message to YSDK crash
        // reports.
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

}
