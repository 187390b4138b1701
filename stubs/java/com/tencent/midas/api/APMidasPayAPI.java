/*
 * Stand-in for the Midas payment SDK's entry point (com.tencent.midas.api.APMidasPayAPI). launchPay answers
 * need-login when the request has no open id, else unpaid (resultCode 2) unless a test set the next answer
 * to paid. The other calls keep what they get.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI {
    private static String env;
    private static boolean logEnable;
    private static Class<?> logCallback;
    private static Activity initActivity;
    private static APMidasBaseRequest initRequest;
    private static boolean nextPayPaid;

    /** Test hook: the next launchPay answer is paid (used once). Default unpaid. */
    public static void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static String getEnv() {
        return env;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setLogCallback(Class<?> cls) {
        logCallback = cls;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        initActivity = activity;
        initRequest = request;
    }

    public static String getMidasPluginVersion() {
        return "standin-1.0";
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        final boolean needLogin = TextUtils.isEmpty(request.openId);
        final APMidasResponse response = new APMidasResponse();
        if (!needLogin) {
            if (nextPayPaid) {
                nextPayPaid = false;
                response.resultCode = 0;
                response.resultMsg = "paid";
                response.payState = 0;
            } else {
                response.resultCode = 2;
                response.resultMsg = "user cancelled, not paid";
                response.payState = 1;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (needLogin) {
                    callBack.MidasPayNeedLogin();
                } else {
                    callBack.MidasPayCallBack(response);
                }
            }
        });
    }
}
