/*
 * Stand-in for Tencent's YSDK client API (sign-in and billing SDK). It keeps the listeners it is given;
 * login answers with a record made from the platform and a counter; buyGoods answers unpaid unless a
 * test set the next answer to paid. Anti-addiction, Bugly and the rest only keep what they get.
 */
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
import com.tencent.ysdk.module.user.UserToken;

public class YSDKApi {
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;
    private static boolean initialized;
    private static boolean sensitivePermissionSwitch;
    private static String mainActivity;
    private static int lastRequestCode;
    private static int lastResultCode;
    private static Intent lastResultData;
    private static AntiAddictRet lastAntiAddictExecute;
    private static long lastAntiAddictExecuteTime;
    private static boolean antiAddictGameRunning;

    private static UserLoginRet loginRecord;
    private static int loginCounter;
    private static boolean nextPayPaid;

    /** Test hook: the next buyGoods answer is paid (used once). Default unpaid. */
    public static void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    public static void init() {
        initialized = true;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    public static void setSensitivePermissionSwitchStatus(boolean status) {
        sensitivePermissionSwitch = status;
    }

    public static void setMainActivity(String activityClassName) {
        mainActivity = activityClassName;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastResultData = data;
    }

    /** QQ, WX and Guest succeed with a new record; any other platform fails with flag 3000. */
    public static void login(final ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        if (platform == ePlatform.QQ || platform == ePlatform.WX || platform == ePlatform.Guest) {
            int n = ++loginCounter;
            String name = platform.platformStr();
            long now = System.currentTimeMillis() / 1000;
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "login " + name + " succ";
            ret.platform = platform.val();
            ret.open_id = name + "_openid_" + n;
            ret.nick_name = name + "_user_" + n;
            ret.pf = "desktop_m_" + name + "-" + n;
            ret.pf_key = name + "_pfkey_" + n;
            ret.create_timestamp = now;
            ret.update_timestamp = now;
            addToken(ret, platform == ePlatform.WX ? 3 : 1, name + "_access_" + n);
            if (platform != ePlatform.WX) {
                addToken(ret, 2, name + "_paytoken_" + n);
            }
        } else {
            ret.ret = 1;
            ret.flag = 3000;
            ret.msg = "login is not supported for platform " + platform;
            ret.platform = platform == null ? 0 : platform.val();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ret.ret == 0) {
                    loginRecord = new UserLoginRet(ret);
                }
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    /** Copies the kept record into out (ret 1, flag 1005 when there is none) and returns its platform. */
    public static int getLoginRecord(UserLoginRet out) {
        if (loginRecord == null) {
            out.copy(new UserLoginRet());
            out.ret = 1;
            out.flag = 1005;
            out.msg = "no login record";
            return ePlatform.None.val();
        }
        out.copy(loginRecord);
        return loginRecord.platform;
    }

    /** Answers OnRelationNotify with one PersonInfo for the kept login on that platform, else ret 1 and no persons. */
    public static void queryUserInfo(ePlatform platform) {
        final UserRelationRet ret = new UserRelationRet();
        ret.platform = platform == null ? 0 : platform.val();
        UserLoginRet record = loginRecord;
        if (record != null && record.platform == ret.platform) {
            PersonInfo person = new PersonInfo();
            person.openId = record.open_id;
            person.nickName = record.nick_name;
            String base = "http://localhost/avatar/" + record.open_id;
            person.pictureSmall = base + "/30";
            person.pictureMiddle = base + "/50";
            person.pictureLarge = base + "/100";
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "query user info succ";
            ret.persons.add(person);
        } else {
            ret.ret = 1;
            ret.flag = 1005;
            ret.msg = "not logged in on platform " + platform;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnRelationNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        loginRecord = null;
    }

    /** Answers unpaid (payState 1) unless a test set the next answer to paid (payState 0). */
    public static void buyGoods(String zoneId, String goodsTokenUrl, byte[] appResData, String ysdkExt,
                                final PayListener listener) {
        final PayRet ret = new PayRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = loginRecord == null ? 0 : loginRecord.platform;
        ret.ysdkExtInfo = ysdkExt;
        if (nextPayPaid) {
            nextPayPaid = false;
            ret.payState = 0;
            ret.msg = "paid";
        } else {
            ret.payState = 1;
            ret.msg = "user cancelled, not paid";
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnPayNotify(ret);
                }
            }
        });
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timeMillis) {
        lastAntiAddictExecute = ret;
        lastAntiAddictExecuteTime = timeMillis;
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameRunning = true;
    }

    public static void setAntiAddictGameEnd() {
        antiAddictGameRunning = false;
    }

    private static void addToken(UserLoginRet ret, int type, String value) {
        UserToken t = new UserToken();
        t.type = type;
        t.value = value;
        ret.token.add(t);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
